// Stands in for Google Maps v1's com.google.android.maps.Overlay (not served): something a
// MapView draws over itself.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
