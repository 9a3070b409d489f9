// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Locale;

public class MKSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		// Unlike the SDK, this does no server lookup: the address is the coordinates with six
		// decimals.
		info.strAddr = String.format(Locale.US, "%.6f, %.6f",
				point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
		info.poiList = new ArrayList<MKPoiInfo>();
		final MKSearchListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
