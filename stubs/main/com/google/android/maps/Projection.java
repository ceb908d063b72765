// Stands in for Google Maps v1's com.google.android.maps.Projection (not served): turns a
// position into view pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
