// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Places a point with a spherical Mercator of 256 pixels at zoom 0, offset from the view's centre.
 */
public class Projection {
	private static final double EQUATOR_METRES = 40075016.686;

	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = worldPixels();
		GeoPoint center = mMapView.getMapCenter();
		double dx = x(point, world) - x(center, world);
		double dy = y(point, world) - y(center, world);
		out.x = (int) Math.round(mMapView.getWidth() / 2.0 + dx);
		out.y = (int) Math.round(mMapView.getHeight() / 2.0 + dy);
		return out;
	}

	public float metersToEquatorPixels(float metres) {
		return (float) (metres * worldPixels() / EQUATOR_METRES);
	}

	private double worldPixels() {
		return 256.0 * Math.pow(2, mMapView.getZoomLevel());
	}

	private static double x(GeoPoint point, double world) {
		return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * world;
	}

	private static double y(GeoPoint point, double world) {
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * world;
	}
}
