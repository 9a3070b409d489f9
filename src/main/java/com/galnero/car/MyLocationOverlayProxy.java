package com.galnero.car;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

/**
 * The own-position overlay, which also tells the handler of each fix with GET_LOCATION.
 */
public class MyLocationOverlayProxy extends MyLocationOverlay {
	private final Handler mHandler;

	public MyLocationOverlayProxy(Context context, MapView mapView, Handler handler) {
		super(context, mapView);
		mHandler = handler;
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		mHandler.sendEmptyMessage(SaveModifyPlace.GET_LOCATION);
	}
}
