// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the platform LocationManager, where the enabled providers and the last notify interval
 * apply to each later requestLocationUpdates call; provider 0 means GPS and any other value means
 * network.
 */
public class MKLocationManager {
	private final LocationManager mPlatform;
	private final List<String> mProviders = new ArrayList<String>();
	private final Map<LocationListener, android.location.LocationListener> mRegistrations =
			new HashMap<LocationListener, android.location.LocationListener>();
	private long mMinTimeMs = 0;
	private float mMinDistance = 0;

	MKLocationManager(Context context) {
		mPlatform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void enableProvider(int provider) {
		String name = provider == 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		if (!mProviders.contains(name)) {
			mProviders.add(name);
		}
	}

	public void setNotifyInternal(int seconds, int metres) {
		mMinTimeMs = seconds * 1000L;
		mMinDistance = metres;
	}

	public void requestLocationUpdates(LocationListener listener) {
		removeUpdates(listener);
		android.location.LocationListener platformListener = listener::onLocationChanged;
		mRegistrations.put(listener, platformListener);
		for (String provider : mProviders) {
			mPlatform.requestLocationUpdates(provider, mMinTimeMs, mMinDistance, platformListener,
					Looper.getMainLooper());
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = mRegistrations.remove(listener);
		if (platformListener != null) {
			mPlatform.removeUpdates(platformListener);
		}
	}
}
