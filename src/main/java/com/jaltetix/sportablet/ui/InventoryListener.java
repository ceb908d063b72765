/*
 * Turns the result of the inventory query started from the restore link into a dialog state. A
 * null billing helper, as left by closeDialog, is shown as no connection. A failed query sets the
 * result text and the no-connection state. Otherwise the purchase stored under the license tag,
 * possibly null, goes to handlePurchaseResult.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.billing.BillingResult;
import com.jaltetix.sportablet.billing.Inventory;
import com.jaltetix.sportablet.billing.InventoryQueryListener;
import com.jaltetix.sportablet.billing.Purchase;
import com.jaltetix.sportablet.database.Activation;

final class InventoryListener implements InventoryQueryListener {
	
	final PurchaseDialog dialog;
	
	InventoryListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onInventoryQueried(BillingResult result, Inventory inventory) {
		AppLog.verbose("Query inventory finished.");

		if (dialog.billingHelper == null) {
			dialog.updateState(PurchaseState.NoConnection);
		} else if (result.isFailure()) {
			dialog.setDetailsText("Failed to query inventory: " + result);
			dialog.updateState(PurchaseState.NoConnection);
		} else {
			AppLog.verbose("Query inventory was successful.");
			Purchase purchase = inventory.getPurchase(Activation.getLicenseTag());
			dialog.handlePurchaseResult(purchase);
		}
	}
	
}
