/*
 * Drives the main screen through Robolectric. Stored activities appear in the list, a tap opens
 * SingleActivity with their details, and edits, drag-to-delete, the forget command and the units
 * option all show when the list is rebuilt. start() builds the activity and accepts a showing
 * alert dialog. It is called again after each change to read the list as a fresh launch sees it.
 * idle() must follow clicks so posted work finishes before asserting. GearTabTest reuses start(),
 * idle() and tab().
 */
package com.jaltetix.sportablet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.StartApp;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.e.gpx.GpxTrackReader;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.ui.components.DotStripComponent;
import com.jaltetix.sportablet.workout.Workout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The activity list and an activity's details, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rGB-w1280dp-h800dp-xlarge-land-mdpi")
public class ActivityListTest {
	/**
	 * Holds the source files for the imports; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Activity activity;

	/** A GPX walk, a TCX ride the next day and a FIT run the day after, the run newest. */
	private void store() throws Exception {
		// Committed through a separate ActivityDatabase before the screen starts, so the list
		// reads them at startup.
		ActivityDatabase db = new ActivityDatabase(RuntimeEnvironment.getApplication());
		db.storeFitActivity(7, new GpxTrackReader(TestFiles.gpx(folder.newFile("walk.gpx"), 0).getPath()), "walk.gpx");
		db.storeFitActivity(7, new TcxActivityReader(TestFiles.tcx(folder.newFile("ride.tcx"), 1).getPath()), "ride.tcx");
		// An offset of two days in milliseconds puts the run after the ride (day 1) and the walk
		// (day 0).
		db.storeFitActivity(7, new FitActivity(TestFiles.fit(folder.newFile("run.fit"), 2 * 86400000L, 5).getPath()), "run.fit");
		db.commit();
	}

	/**
	 * Accepts the latest alert dialog when it is showing, so the list can be reached on a first
	 * start; other test classes call this too.
	 */
	public static Activity start() {
		Activity activity = Robolectric.buildActivity(SportabletActivity.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		if (eula != null && eula.isShowing()) {
			eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		idle();
		return activity;
	}

	/**
	 * Runs the tasks queued on the main looper, so posted UI work lands before the next assertion.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Tab buttons in the activity bar are tagged with their fragment's class name, such as
	 * ActivitiesFragment.
	 */
	static void tab(Activity activity, String fragment) {
		activity.findViewById(R.id.activityBar).findViewWithTag(fragment).performClick();
		idle();
	}

	private ListView list() {
		return activity.findViewById(R.id.activityListView);
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading an on-screen child, so the text
	 * does not depend on layout.
	 */
	private String row(int position, int id) {
		View row = list().getAdapter().getView(position, null, list());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String tagged(View root, String tag) {
		return ((TextView) root.findViewWithTag(tag)).getText().toString();
	}

	/** Taps the run, the newest row, and opens SingleActivity with what the tap started. */
	private Activity openRun() {
		// getChildAt(0) needs the laid-out list that setup() in start() gives. Robolectric records
		// the started intent without launching it, so SingleActivity is built from it by hand.
		list().performItemClick(list().getChildAt(0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity single = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
		idle();
		return single;
	}

	@Test
	public void listsNewestFirstAndOpensTheDetails() throws Exception {
		store();
		activity = start();
		assertEquals(3, list().getAdapter().getCount());
		// The run's 120 m, shown in kilometres with two decimals.
		assertEquals("0.12", row(0, R.id.distance));
		assertEquals("km", row(0, R.id.distanceUnit));
		// Row 1 is the TCX ride, whose Sport attribute is Biking.
		assertEquals("biking", row(1, R.id.sport));
		// The walk's title comes from the GPX track name.
		assertEquals("Morning walk", row(2, R.id.event));
		StartApp.shoot(activity, "list");

		Activity single = openRun();
		StartApp.shoot(single, "details");
		View general = single.findViewById(R.id.general);
		assertEquals("0.12 km", tagged(general, "distanceValue"));
		assertEquals("140", tagged(general, "hrMax"));
		assertEquals("min/km", tagged(general, "paceUnit"));
		activity = start(); // opening the details left the untitled run untitled
		assertEquals("(none)", row(0, R.id.event));
	}

	@Test
	public void renamesChangesSportAndSwipesTheReports() throws Exception {
		store();
		activity = start();
		Activity single = openRun();
		EditText title = single.findViewById(R.id.activityDescription);
		title.setText("Evening run");
		// The keyboard's Done action is sent as the editor would send it, to save the title.
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		((Spinner) single.findViewById(R.id.sports)).setSelection(1);
		// Lets the spinner's pick of position 1, which the list later shows as biking, reach its
		// listener.
		idle();

		ViewFlipper flipper = single.findViewById(R.id.detailsFlipper);
		// A 400 px swipe to the left over 40 ms, sent straight to the flipper, moves from the
		// first report to the second.
		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 300, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 600, 300, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 300, 0));
		assertEquals(1, flipper.getDisplayedChild());
		DotStripComponent dots = single.findViewById(R.id.dots);
		// The dot strip follows the flipper: the current dot is enabled and the others are not.
		assertEquals(1, dots.getSelected());
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());

		// A fresh start shows what SingleActivity saved for the run, which is still the newest
		// row.
		activity = start();
		assertEquals("Evening run", row(0, R.id.event));
		assertEquals("biking", row(0, R.id.sport));
	}

	@Test
	public void deletesADroppedRowAndForgetsItOnCommand() throws Exception {
		store();
		activity = start();
		// Long-pressing the walk's row starts the drag that the delete zone handles.
		list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(2), 2, 0);
		Workout walk = (Workout) list().getAdapter().getItem(2);
		View zone = activity.findViewById(R.id.delete);
		// The drag-start event carries a plain-text clip description. The drag-end event carries
		// the Workout as local state and a successful result, which leads to the confirmation
		// dialog.
		ClipData clip = ClipData.newPlainText("activity", "");
		zone.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
				.setClipDescription(clip.getDescription()).build());
		zone.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true)
				.setLocalState(walk).build());
		// Confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, list().getAdapter().getCount());

		// The row is gone, but the file stays known until forgotten. This handle commits before
		// the next start opens the database again.
		ActivityDatabase db = new ActivityDatabase(activity);
		assertTrue(db.hasFitActivity(7, "walk.gpx"));
		db.commit();
		// fdb runs on the next start, which reports it in a toast and forgets the deleted walk's
		// file.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("command", "fdb").commit();
		activity = start();
		assertEquals("deleted activities have been forgotten", ShadowToast.getTextOfLatestToast());
		db = new ActivityDatabase(activity);
		assertFalse(db.hasFitActivity(7, "walk.gpx"));
		db.commit();
	}

	@Test
	public void optionsSwitchTheUnitsAndTheOtherTabsShowTheirText() throws Exception {
		activity = start();
		// With nothing stored yet, the empty-list message shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noActivities).getVisibility());
		// Stored after start, so only returning to ActivitiesFragment shows these activities.
		store();
		tab(activity, "OptionsFragment");
		ListView options = activity.findViewById(android.R.id.list);
		// Option row 1 opens the units dialog, and its item 1 picks miles. The run's 0.12 km then
		// reads 0.07 mi, since 120 m is about 0.075 mi.
		options.performItemClick(options.getChildAt(1), 1, 0);
		idle();
		AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
		units.getListView().performItemClick(units.getListView().getChildAt(1), 1, 1);
		idle();
		tab(activity, "ActivitiesFragment");
		assertEquals("mi", row(0, R.id.distanceUnit));
		assertEquals("0.07", row(0, R.id.distance));
		StartApp.shoot(activity, "list-after-options");

		tab(activity, "ReportsFragment");
		// The reports tab shows only its placeholder text.
		assertTrue(((TextView) activity.findViewById(R.id.coming_soon_message)).getText().toString().startsWith("tons of reports"));
		StartApp.shoot(activity, "coming-soon");
	}
}
