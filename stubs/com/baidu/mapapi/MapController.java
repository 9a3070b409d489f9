// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

public class MapController {
	private static final int MIN_ZOOM = 3;

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
		mMapView.mZoom = Math.max(MIN_ZOOM, Math.min(zoom, mMapView.getMaxZoomLevel()));
		mMapView.invalidate();
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
