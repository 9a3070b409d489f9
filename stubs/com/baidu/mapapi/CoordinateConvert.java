// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

import android.os.Bundle;

/**
 * Shifts a GCJ-02 point to BD-09 with a plain formula and keeps the result as degrees, which
 * bundleDecode rounds back to E6 integers.
 */
public class CoordinateConvert {
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static Bundle fromGcjToBaidu(GeoPoint point) {
		if (point == null) {
			return null;
		}
		double x = point.getLongitudeE6() / 1E6;
		double y = point.getLatitudeE6() / 1E6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		Bundle bundle = new Bundle();
		bundle.putDouble(KEY_LONGITUDE, z * Math.cos(theta) + 0.0065);
		bundle.putDouble(KEY_LATITUDE, z * Math.sin(theta) + 0.006);
		return bundle;
	}

	public static GeoPoint bundleDecode(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(bundle.getDouble(KEY_LATITUDE) * 1E6),
				(int) Math.round(bundle.getDouble(KEY_LONGITUDE) * 1E6));
	}
}
