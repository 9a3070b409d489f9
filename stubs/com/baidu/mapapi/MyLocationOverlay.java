// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Draws the last platform fix, from GPS or network, as a fixed-radius blue dot, and
 * enableMyLocation always returns true.
 */
public class MyLocationOverlay extends Overlay {
	private static final float DOT_RADIUS = 8f;

	private final MapView mMapView;
	private final LocationManager mPlatform;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location mLastFix = null;

	private final android.location.LocationListener mPlatformListener = this::onLocationChanged;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mPlatform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mPaint.setColor(0xFF1E64D2);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public boolean enableMyLocation() {
		mPlatform.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mPlatformListener,
				Looper.getMainLooper());
		mPlatform.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mPlatformListener,
				Looper.getMainLooper());
		return true;
	}

	public void disableMyLocation() {
		mPlatform.removeUpdates(mPlatformListener);
	}

	public GeoPoint getMyLocation() {
		if (mLastFix == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(mLastFix.getLatitude() * 1E6),
				(int) Math.round(mLastFix.getLongitude() * 1E6));
	}

	public Location getLastFix() {
		return mLastFix;
	}

	public void onLocationChanged(Location location) {
		mLastFix = location;
		mMapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint point = getMyLocation();
		if (point != null) {
			Point pixels = mapView.getProjection().toPixels(point, null);
			canvas.drawCircle(pixels.x, pixels.y, DOT_RADIUS, mPaint);
		}
	}
}
