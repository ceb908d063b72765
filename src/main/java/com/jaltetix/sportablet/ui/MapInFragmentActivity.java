/*
 * Shows the selected activity's route on a map, or a no-GPS panel when the activity has no
 * coordinates. While resumed it publishes itself through the static instance, so selection events
 * can reach onActivitySelected. The satellite toggle is saved to MemoryStore on pause and restored
 * on resume, under the "SingleActivity" prefix that SingleActivity clears when it loads an
 * activity.
 */
package com.jaltetix.sportablet.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.MemoryStore;
import com.jaltetix.sportablet.series.Series;
import com.jaltetix.sportablet.ui.components.RouteOverlay;
import com.jaltetix.sportablet.ui.fragments.ActivitySelectionCallback;
import com.jaltetix.sportablet.workout.SessionAnalyzer;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class MapInFragmentActivity extends MapActivity implements ActivitySelectionCallback, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while this screen is in the
	 * foreground.
	 */
	public static ActivitySelectionCallback instance;
	
	private ToggleButton satelliteToggle;
	private MapView mapView;
	private RouteOverlay overlay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_activity);
		
		// Initialize the satellite mode toggle button
		this.satelliteToggle = (ToggleButton) findViewById(R.id.mapSat);

		// Configure the Google Maps view
		this.mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);

		// Restore the saved satellite mode
		onResume();
		// The listener is attached after the direct onResume call, so that first setChecked does
		// not reach onCheckedChanged.
		satelliteToggle.setOnCheckedChangeListener(this);
		
		MapController controller = this.mapView.getController();
		List<Overlay> graphics = this.mapView.getOverlays();
		this.overlay = new RouteOverlay(controller);
		graphics.add(this.overlay);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public final void onActivitySelected(SessionAnalyzer analyzer)
	{
		View mapContainer = findViewById(R.id.mapContainer);
		View noGPSContainer = findViewById(R.id.noGPS);
		
		Series longitudeData = analyzer.getSeries("longitude");
		Series latitudeData = analyzer.getSeries("latitude");
		// Both coordinate series must exist and hold values; if either is missing, the no-GPS
		// panel is shown instead.
		boolean isVisible = (longitudeData != null && latitudeData != null && 
				longitudeData.hasValues() && latitudeData.hasValues()); 

		noGPSContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
		mapContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		
		if (isVisible) {
			// The route is replaced only when it can be shown; otherwise the overlay keeps its
			// earlier route inside the hidden container.
			overlay.setRoute(analyzer);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg, boolean state)
	{
		this.mapView.setSatellite(this.satelliteToggle.isChecked());
	}
	
	@Override
	protected void onPause()
	{
		instance = null;
		
		MemoryStore.put("SingleActivity", 
			    "mapSatModeState", (Boolean)this.satelliteToggle.isChecked());

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		instance = this;
		
		Boolean mapState = (Boolean)MemoryStore.getValue("SingleActivity", "mapSatModeState");
		// Nothing is stored on first use or after the prefix is cleared, so the map starts in
		// street mode.
		if (mapState==null) {
			mapState = false;
		}
		this.satelliteToggle.setChecked(mapState);

		this.mapView.setSatellite(mapState);

		super.onResume();
	}
}
