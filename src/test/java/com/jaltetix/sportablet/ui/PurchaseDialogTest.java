/*
 * Checks, under Robolectric, the purchase popup that opens when the older of two stored runs is
 * tapped in the activity list. The @Before stores both FIT files, starts the list, taps row 1 and
 * keeps the latest popup window as the dialog. Each test then drives Buy, Restore or a long press
 * on Buy through helpers that look views up inside that popup. The @After clears any owned SKU a
 * test set. Results are read from toasts, the row's lock view, whether the dialog is showing, and
 * the activity started next.
 */
package com.jaltetix.sportablet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.billing.BillingHelper;
import com.jaltetix.sportablet.database.Activation;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.fitreader.FitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The purchase dialog of a locked row in the list, against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {

	private Activity activity;
	private PurchaseDialog dialog;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Two runs are stored; unlicensed, only the newest opens, and a tap on the other one opens the dialog. */
	@Before
	public void open() throws Exception {
		ActivityDatabase db = new ActivityDatabase(RuntimeEnvironment.getApplication());
		// The two files differ only in the second argument to TestFiles.fit, which makes new.fit
		// the newer run; the list puts the newest first, so old.fit lands in row 1.
		db.storeFitActivity(7, new FitActivity(TestFiles.fit(folder.newFile("old.fit"), 0, 5).getPath()), "old.fit");
		db.storeFitActivity(7, new FitActivity(TestFiles.fit(folder.newFile("new.fit"), 86400000, 5).getPath()), "new.fit");
		db.commit();
		// The commit has to come before the list starts so that both rows are there to tap.
		activity = ActivityListTest.start();
		assertEquals(View.VISIBLE, tapLockedRow().getVisibility());
		// The cast holds only if the tap opened a PurchaseDialog as the most recent popup; every
		// helper below reads views from this field.
		dialog = (PurchaseDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the older run and tells what its lock shows. */
	private View tapLockedRow() {
		ListView list = activity.findViewById(R.id.activityListView);
		// Position and id are both 1, the older run's row; row 0 would open normally and show no
		// dialog.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The lock is read after the click, so the same helper checks the row both before and
		// after activation.
		return list.getChildAt(1).findViewById(R.id.locked);
	}

	@After
	public void unpaid() {
		// The owned SKU is static state, so clearing it keeps a licence set by one test from
		// leaking into the next.
		BillingHelper.setOwnedSkuForTest(null);
	}

	private View view(int id) {
		return dialog.getContentView().findViewById(id);
	}

	/** Clicks Buy and runs the hidden purchase screen it starts. */
	private PurchaseHiddenActivity buy() {
		view(R.id.buy).performClick();
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(PurchaseHiddenActivity.class, intent).setup().get();
	}

	@Test
	public void buyAndRestoreEndUnpaid() {
		assertTrue(view(R.id.buy).isEnabled());
		// With no owned SKU the purchase screen finishes as soon as setup completes.
		assertTrue(buy().isFinishing());
		assertEquals("No purchase confirmed: 1", ShadowToast.getTextOfLatestToast());
		// Buy stays enabled after a failed purchase, so the user can try again.
		assertTrue(view(R.id.buy).isEnabled());

		view(R.id.restore).performClick();
		assertEquals("No purchase confirmed: -1", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(Activation.isActivated(activity));
		assertEquals(View.VISIBLE, tapLockedRow().getVisibility());
		// Buy's intent was already taken by buy(), so null here means neither Restore nor the
		// second tap started anything.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anOwnedLicenceIsActivatedByBuyAndClosesTheDialog() {
		// Billing now reports the licence SKU as owned, so the purchase screen activates instead
		// of failing.
		BillingHelper.setOwnedSkuForTest(Activation.getLicenseTag());
		buy();
		assertTrue(Activation.isLicensed(activity));
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, tapLockedRow().getVisibility());
		// Once activated, tapping the older row opens the activity itself rather than the dialog.
		assertEquals(SingleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressOnBuyOpensTheTrialCodeDialogOnlyWithDiagnostics() {
		// False means no long-click handler consumed the press while the diagnostics preference is
		// unset.
		assertFalse(view(R.id.buy).performLongClick());
		// commit() writes synchronously, so the next long press already sees the preference.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("deviceDiagnosticsOn", true).commit();
		assertTrue(view(R.id.buy).performLongClick());

		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		String seed = Activation.getOrCreateSeed(activity).toString();
		assertTrue(((TextView) trial.findViewById(R.id.actMsg)).getText().toString().contains(seed));
		// Codes are residues modulo 1242233, so this one is wrong on every device.
		((EditText) trial.findViewById(R.id.actCode)).setText("1242233");
		// The positive button stays disabled while the entered code does not match the seed shown
		// above.
		assertFalse(trial.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertFalse(Activation.isActivated(activity));
	}
}
