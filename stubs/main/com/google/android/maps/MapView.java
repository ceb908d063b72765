// Stands in for Google Maps v1's com.google.android.maps.MapView (not served): no tiles; it fits
// the span set through its controller to its size, fills a plain background (darker in satellite
// mode) and draws its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No zoom controls are shown here, unlike Maps v1.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/** Equirectangular, with the span filling 90% of the view and its shape kept. */
	public Projection getProjection() {
		// Maps v1 projects in Mercator instead.
		final GeoPoint c = controller.center;
		final double k = Math.cos(Math.toRadians(c.getLatitudeE6() / 1e6));
		final double scale = 0.9 * Math.min(getWidth() / Math.max(1, controller.lonSpanE6 * k),
				getHeight() / (double) Math.max(1, controller.latSpanE6));
		return new Projection() {
			public Point toPixels(GeoPoint p, Point out) {
				if (out == null)
					out = new Point();
				out.x = (int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - c.getLongitudeE6()) * k * scale);
				out.y = (int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - c.getLatitudeE6()) * scale);
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(235, 230, 215));
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}
}
