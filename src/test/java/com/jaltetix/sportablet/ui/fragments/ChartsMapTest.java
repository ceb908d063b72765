/*
 * Stores one activity file, opens it from the list as a row tap does, then switches the
 * single-activity screen's tabs and checks chart axis titles and map views. Each test must call
 * open() first: it commits the file, starts the list, clicks row 0 and builds SingleActivity from
 * the intent that click started. tab() clicks the activity-bar view tagged with a fragment name
 * and drains the main looper. After that, charts() reads the fragment in the main panel and map()
 * reads views of the static MapInFragmentActivity instance. The configured shadows replace the tab
 * host and local activity manager.
 */
package com.jaltetix.sportablet.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.StartApp;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.host.ShadowLocalActivityManager;
import com.jaltetix.sportablet.host.ShadowRealTabHost;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.ui.MapInFragmentActivity;
import com.jaltetix.sportablet.ui.SingleActivity;
import com.jaltetix.sportablet.ui.ActivityListTest;
import com.jaltetix.sportablet.ui.components.ChartSeries;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The charts and map tabs of an activity opened from the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rGB-w1280dp-h800dp-xlarge-land-mdpi", shadows = {ShadowLocalActivityManager.class, ShadowRealTabHost.class, ShadowRealTabHost.Spec.class})
public class ChartsMapTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Activity single;

	private void open(ActivityFile file) throws Exception {
		ActivityDatabase db = new ActivityDatabase(RuntimeEnvironment.getApplication());
		db.storeFitActivity(7, file, "file");
		db.commit();
		Activity main = ActivityListTest.start();
		ListView list = main.findViewById(R.id.activityListView);
		// The database holds only this one file, so it is row 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		single = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
		// Posted work from setup has to finish before the first tab click finds the activity bar
		// filled.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tab(String fragment) {
		// The bar's buttons are found by tag, and each tag is the name of the fragment that button
		// shows.
		single.findViewById(R.id.activityBar).findViewWithTag(fragment).performClick();
		idle();
	}

	private ChartsFragment charts() {
		// The cast fails unless the charts tab is the one showing in the main panel.
		return (ChartsFragment) single.getFragmentManager().findFragmentById(R.id.mainPanel);
	}

	private View map(int id) {
		// The map lives in a separate activity, reached through its static instance field rather
		// than through single.
		return ((MapInFragmentActivity) MapInFragmentActivity.instance).findViewById(id);
	}

	@Test
	public void chartsAndMapOfARun() throws Exception {
		open(new FitActivity(TestFiles.fit(folder.newFile("run.fit"), 0, 5).getPath()));
		tab("ChartsFragment");
		assertEquals("pace ( min/km )", charts().chartRenderer.getYTitle());
		assertEquals("time ( h:m:s )", charts().chartRenderer.getXTitle());
		Spinner series = single.findViewById(R.id.entities);
		int heartRate = 0;
		// The heart-rate series is located by its label rather than by a fixed spinner position.
		while (!((ChartSeries) series.getItemAtPosition(heartRate)).getLabel().startsWith("heart rate")) {
			heartRate++;
		}
		series.setSelection(heartRate);
		idle();
		assertEquals("heart rate ( bpm )", charts().chartRenderer.getYTitle());
		// The timeSpace button switches the x axis from time to distance while keeping the
		// selected series.
		single.findViewById(R.id.timeSpace).performClick();
		idle();
		assertEquals("distance ( km )", charts().chartRenderer.getXTitle());
		StartApp.shoot(single, "charts");

		tab("MapFragment");
		assertEquals(View.VISIBLE, map(R.id.mapContainer).getVisibility());
		assertEquals(View.GONE, map(R.id.noGPS).getVisibility());
		StartApp.shoot(single, "map");
		// Satellite mode is switched on, then the test leaves the map tab and returns to show that
		// the toggle keeps its state.
		map(R.id.mapSat).performClick();
		tab("DetailsFragment");
		tab("MapFragment");
		assertTrue(((ToggleButton) map(R.id.mapSat)).isChecked());
	}

	@Test
	public void rideDrawsSpeedAndHasNoMap() throws Exception {
		open(new TcxActivityReader(TestFiles.tcx(folder.newFile("ride.tcx"), 0).getPath()));
		tab("ChartsFragment");
		// A ride's default series is speed, where a run's was pace.
		assertEquals("speed ( km/h )", charts().chartRenderer.getYTitle());
		tab("MapFragment");
		// This TCX file has no positions, so the map tab shows noGPS in place of the map
		// container.
		assertEquals(View.VISIBLE, map(R.id.noGPS).getVisibility());
		assertEquals(View.GONE, map(R.id.mapContainer).getVisibility());
	}
}
