/*
 * Runs the gear tab through Robolectric. Gear is added in a popup dialog, listed with its distance
 * and time, priced per kilometre and per hour, linked to an activity, retired, and saved against a
 * broken database. The helpers keep the latest popup's content view in dialog and refresh it after
 * every click or typed value, so each assertion reads the dialog that is showing. openGearTab()
 * starts the app afresh, which shows what was stored and kept in preferences.
 */
package com.jaltetix.sportablet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.StartApp;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.database.GearDao;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.gear.GearSelectionImpl;
import com.jaltetix.sportablet.ui.components.CurrencyList;
import com.jaltetix.sportablet.workout.Workout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The gear tab from the start: add gear in the gear dialog, use it in an activity, retire it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rGB-w1280dp-h800dp-xlarge-land-mdpi")
public class GearTabTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SportabletActivity activity;
	/**
	 * Content of the latest popup window, or null when none has opened; settle() refreshes it.
	 */
	private View dialog;

	/**
	 * Starts the app afresh each time, so calling it again shows what was saved.
	 */
	private void openGearTab() {
		activity = (SportabletActivity) ActivityListTest.start();
		click(activity.findViewById(R.id.activityBar).findViewWithTag("GearFragment"));
	}

	/** Lets the screen settle and takes the latest gear dialog's content. */
	private void settle() {
		// Any action can open or replace the popup, so the dialog is looked up again after the
		// looper settles.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		dialog = popup == null ? null : popup.getContentView();
	}

	private void click(View view) {
		view.performClick();
		settle();
	}

	/**
	 * settle() lets the dialog's reaction finish before asserting, such as new costs or a change
	 * in Done's state.
	 */
	private void type(int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
		settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return activity.findViewById(R.id.gearListView);
	}

	/**
	 * Builds the first row afresh from the adapter, independent of layout.
	 */
	private View row() {
		return list().getAdapter().getView(0, null, list());
	}

	private void tapRow() {
		list().performItemClick(row(), 0, 0);
		settle();
	}

	/** Adds shoes bought for 10 EUR with 0.88 km and half an hour on them already. */
	private void addShoes() {
		// Opens an empty gear dialog, which the values below fill as a user would.
		click(activity.findViewById(R.id.addGear));
		type(R.id.editNickname, "Road shoes");
		type(R.id.editBrand, "Acme");
		type(R.id.editPrice, "10");
		type(R.id.editDistanceOfs, "0.88");
		type(R.id.editTimeOfs, "0.5");
		((CurrencyList) dialog.findViewById(R.id.currencies)).setCurrency("EUR");
		settle();
	}

	/**
	 * Reads the cost per distance and per time, with their unit labels, as one string.
	 */
	private void assertCosts(String perKm, String perHour) {
		assertEquals(perKm + " EUR/km " + perHour + " EUR/h", text(dialog, R.id.effDistance) + " "
				+ text(dialog, R.id.costDistanceLabel) + " " + text(dialog, R.id.effDuration) + " " + text(dialog, R.id.costTimeLabel));
	}

	@Test
	public void addedGearIsListedAndOpensWithItsValues() throws Exception {
		openGearTab();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noGear).getVisibility());
		addShoes();
		// 10 EUR over 0.88 km is 11.36 EUR/km; over 0.5 h it is 20 EUR/h.
		assertCosts("11.36", "20");
		click(dialog.findViewById(R.id.done));
		assertEquals(1, list().getCount());
		// The 0.5 h time offset shows as 00:30:00.
		assertEquals("Road shoes 0.88 00:30:00", text(row(), R.id.nicknameEdit) + " " + text(row(), R.id.distanceEdit) + " " + text(row(), R.id.durationEdit));
		StartApp.shoot(activity, "gear");
		tapRow();
		// The price reads back with two decimals.
		assertEquals("10.00 Acme", text(dialog, R.id.editPrice) + " " + text(dialog, R.id.editBrand));
		assertCosts("11.36", "20");
	}

	@Test
	public void activityUsingTheGearAddsItsDistanceAndTime() throws Exception {
		ActivityDatabase db = new ActivityDatabase(RuntimeEnvironment.getApplication());
		// The run adds 120 m and 40 s. The database is closed before the app opens it.
		db.storeFitActivity(7, new FitActivity(TestFiles.fit(folder.newFile("run.fit"), 0, 5).getPath()), "run.fit");
		int activityId = ((Workout) db.listActivities().get(0)).id;
		db.close();
		openGearTab();
		addShoes();
		click(dialog.findViewById(R.id.done));

		// the details tab's gear list, as ActivityEditorComponent fills it: check the shoes
		GearDao dao = new GearDao(activity);
		// Built the way the details tab builds its gear list; checking row 0's box links the shoes
		// to the run.
		ActivityGearListAdapter adapter = new ActivityGearListAdapter(activity, dao.loadGearsForActivity(GearSelectionImpl.class, activityId));
		dao.close();
		((CheckBox) adapter.getView(0, null, null).findViewById(R.id.include)).performClick();

		openGearTab();
		// 0.88 km plus the run's 0.12 km makes 1, and 30 min plus 40 s makes 00:30:40.
		assertEquals("1 00:30:40", text(row(), R.id.distanceEdit) + " " + text(row(), R.id.durationEdit));
		tapRow();
		assertEquals("1", text(dialog, R.id.totalDistanceValue));
		// 10 EUR over 1 km is 10 EUR/km; over 1840 s, about 0.511 h, it is 19.57 EUR/h. Doubling
		// the price doubles both.
		assertCosts("10", "19.57");
		type(R.id.editPrice, "20");
		assertCosts("20", "39.13");
	}

	@Test
	public void doneNeedsANicknameAndValidNumbers() {
		openGearTab();
		click(activity.findViewById(R.id.addGear));
		View done = dialog.findViewById(R.id.done);
		assertFalse(done.isEnabled());
		type(R.id.editNickname, "Bike");
		assertTrue(done.isEnabled());
		// Each row is price, distance offset and time offset, with one bad value: an empty price,
		// a negative distance, or a time that is not a number.
		String[][] invalid = {{"", "0", "0"}, {"1", "-1", "0"}, {"1", "0", "x"}};
		for (String[] values : invalid) {
			type(R.id.editPrice, values[0]);
			type(R.id.editDistanceOfs, values[1]);
			type(R.id.editTimeOfs, values[2]);
			assertFalse(done.isEnabled());
		}
		// The loop leaves price 1, distance 0 and time x. A numeric time alone makes the form
		// valid, so zero distance is allowed.
		type(R.id.editTimeOfs, "1");
		assertTrue(done.isEnabled());
		// Clearing the nickname disables Done again, whatever the numbers are.
		type(R.id.editNickname, "");
		assertFalse(done.isEnabled());
	}

	@Test
	public void retiredGearShowsOnlyWithShowRetired() {
		openGearTab();
		addShoes();
		click(dialog.findViewById(R.id.done));
		tapRow();
		click(dialog.findViewById(R.id.checkRetired));
		click(dialog.findViewById(R.id.done));
		// Retired gear is hidden, so the list is empty and its message shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noGear).getVisibility());
		click(activity.findViewById(R.id.showRetired));
		assertEquals(1, list().getCount());
		// After a fresh start the checkbox is still checked and the retired shoes are still
		// listed, so the choice persists.
		openGearTab();
		assertTrue(((CheckBox) activity.findViewById(R.id.showRetired)).isChecked());
		assertEquals(1, list().getCount());
	}

	@Test
	public void aDatabaseThatCannotBeOpenedShowsItsErrorAndKeepsTheDialogOpen() throws Exception {
		openGearTab();
		addShoes();
		click(dialog.findViewById(R.id.done));
		GearDao dao = new GearDao(activity); // the details tab's gear list, as ActivityEditorComponent fills it
		// Built before the database breaks, so the checkbox can later try to write.
		ActivityGearListAdapter adapter = new ActivityGearListAdapter(activity, dao.loadGearsForActivity(GearSelectionImpl.class, 1));
		dao.close();
		tapRow();
		File db = activity.getDatabasePath("sportablet.db");
		// Deleting the file and making a folder at its path keeps the database from opening.
		assertTrue(db.delete() && db.mkdir()); // a folder in its place
		click(dialog.findViewById(R.id.done));
		assertEquals("Database Error", ShadowToast.getTextOfLatestToast());
		// The dialog stays open after the failed save.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Cleared so the next toast can only come from the checkbox.
		ShadowToast.reset();
		((CheckBox) adapter.getView(0, null, null).findViewById(R.id.include)).performClick();
		assertEquals("Database Error", ShadowToast.getTextOfLatestToast());
	}
}
