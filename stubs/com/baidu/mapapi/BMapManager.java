// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	public boolean init(String key, MKGeneralListener listener) {
		return false;
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
