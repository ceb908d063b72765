/*
 * Draws a workout's route as a red line on a map: setRoute turns the latitude and longitude series
 * into GeoPoints, tracks their bounding box, then zooms and centers the map on it; draw joins
 * consecutive points in screen pixels. setRoute must run before the first draw, which reads the
 * points list directly.
 */
package com.jaltetix.sportablet.ui.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.jaltetix.sportablet.workout.SessionAnalyzer;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public final class RouteOverlay extends Overlay {
    private Paint paint;
    private MapController mapController;
    private ArrayList points;
    private int minLat, maxLat, minLon, maxLon, latSpan, lonSpan;
    private GeoPoint center;
    
    public RouteOverlay(MapController mapController) {
    	this.mapController = mapController;
        paint = new Paint();  
        paint.setColor(Color.RED);  
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
    }
    
    private void addPoints(SessionAnalyzer sa) {
    	// The two series are read in parallel by index, bounded by the longitude array's length.
    	double[] longitudes = sa.getSeries("longitude").getDisplayValues();
    	double[] latitudes = sa.getSeries("latitude").getDisplayValues();
    	int len = longitudes.length;
    	for (int i=0; i<len; i++) {
    		// Samples marked with positive infinity in either coordinate are skipped, so they
    		// neither widen the bounds nor become route points.
    		if (latitudes[i] == Double.POSITIVE_INFINITY || longitudes[i] == Double.POSITIVE_INFINITY)
    			continue;
    		// GeoPoint takes integer coordinates, so any fractional part is dropped here.
    		int lat = (int)latitudes[i];
    		int lon = (int)longitudes[i];
    		if (lat < minLat) minLat = lat;
    		if (lat > maxLat) maxLat = lat;
    		if (lon < minLon) minLon = lon;
    		if (lon > maxLon) maxLon = lon;
    		GeoPoint point = new GeoPoint(lat, lon);
    		points.add(point);
    	}
    }

    public final void setRoute(SessionAnalyzer sa) {
    	 points = new ArrayList();
    	 // Bounds start at the opposite extremes so the first kept point sets all four.
    	 minLat = Integer.MAX_VALUE;
    	 minLon = Integer.MAX_VALUE;
    	 maxLat = Integer.MIN_VALUE;
    	 maxLon = Integer.MIN_VALUE;
    	 addPoints(sa);
    	 latSpan = maxLat - minLat;
    	 lonSpan = maxLon - minLon;
    	 // The center is the box midpoint, e.g. latitudes 10 and 20 give 15.
    	 center = new GeoPoint((maxLat+minLat)/2, (maxLon+minLon)/2);
    	 mapController.zoomToSpan(latSpan, lonSpan);
    	 mapController.setCenter(center);
    }
  
    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
    	Projection projection = mapView.getProjection();
    	Point p1 = new Point();  
        Point p2 = new Point();  
        projection.toPixels((GeoPoint)points.get(0), p1);
        for (int i=1; i < points.size(); i++) { 
        	projection.toPixels((GeoPoint)points.get(i), p2);
        	canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);     
        	// Swapping reuses the two Point objects, so each segment's end becomes the next one's
        	// start without allocating per point.
        	Point tmp = p1;
            p1 = p2;
            p2 = tmp;
        }   
      	super.draw(canvas, mapView, shadow);
    }
}
