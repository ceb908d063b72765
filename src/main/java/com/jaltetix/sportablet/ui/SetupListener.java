/*
 * Receives the billing setup result: failure shows NoConnection and success shows ConnectionOk. A
 * success that arrives after closeDialog has nulled the helper changes nothing.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.billing.BillingResult;
import com.jaltetix.sportablet.billing.SetupFinishedListener;

final class SetupListener implements SetupFinishedListener {

	final PurchaseDialog dialog;

	SetupListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onSetupFinished(BillingResult result) {
		AppLog.verbose("Setup finished.");

		if (!result.isSuccess()) {
			dialog.updateState(PurchaseState.NoConnection);
		} else if (dialog.billingHelper != null) {
			AppLog.verbose("Setup successful. Querying inventory.");
			dialog.updateState(PurchaseState.ConnectionOk);
		}
	}
	
}
