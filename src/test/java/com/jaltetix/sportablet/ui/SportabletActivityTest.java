/*
 * Starts the main activity under Robolectric and checks the licence agreement dialog on first
 * start, plus the initial state of its tab bar. Each call to start() builds a fresh activity.
 * eula() asserts that the latest alert dialog is showing, and click() presses one of its buttons,
 * then drains the main looper so that work posted by the click has run.
 */
package com.jaltetix.sportablet.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.jaltetix.sportablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SportabletActivityTest {

	private static SportabletActivity start() {
		return Robolectric.buildActivity(SportabletActivity.class).setup().get();
	}

	private static AlertDialog eula() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void click(int button) {
		eula().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okStoresAcceptanceAndTheNextStartShowsNoEula() {
		SportabletActivity activity = start();
		click(AlertDialog.BUTTON_POSITIVE);
		// getPreferences is keyed to this activity class, so the second start below reads the same
		// flag.
		assertTrue(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("eulaAccepted", false));
		assertFalse(activity.isFinishing());

		start();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may still be the first start's, now dismissed, so only a showing
		// dialog fails the test.
		assertFalse(latest != null && latest.isShowing());
	}

	@Test
	public void cancelFinishes() {
		SportabletActivity activity = start();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstTabIsChecked() {
		LinearLayout bar = start().findViewById(R.id.activityBar);
		assertTrue(((ToggleButton) bar.getChildAt(0)).isChecked());
		// Child 0 was checked above, so the loop starts at 1 and requires every other tab to be
		// unchecked.
		for (int i = 1; i < bar.getChildCount(); i++) {
			assertFalse(((ToggleButton) bar.getChildAt(i)).isChecked());
		}
	}
}
