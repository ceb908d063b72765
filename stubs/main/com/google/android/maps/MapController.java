// Stands in for Google Maps v1's com.google.android.maps.MapController (not served): keeps the
// centre and span its MapView shows.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6 = 180000000;
	int lonSpanE6 = 360000000;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	/**
	 * The exact span is kept here, while Maps v1 snaps to the nearest zoom level.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
		mapView.invalidate();
	}
}
