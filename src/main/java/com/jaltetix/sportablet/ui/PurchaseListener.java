/*
 * Handles the end of a purchase flow by first finishing PurchaseHiddenActivity. It then either
 * shows a failure toast with the billing response code and returns to ConnectionOk, or passes the
 * purchase to handlePurchaseResult to check and activate.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.billing.BillingResult;
import com.jaltetix.sportablet.billing.Purchase;
import com.jaltetix.sportablet.billing.PurchaseFinishedListener;

final class PurchaseListener implements PurchaseFinishedListener {

	final PurchaseDialog dialog;

	PurchaseListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
		AppLog.verbose("Purchase finished: " + result + ", purchase: " + purchase);
		PurchaseHiddenActivity.finishActivity();		
		if (result.isFailure()) {
			dialog.showPurchaseFailure(result.getResponse());
			dialog.updateState(PurchaseState.ConnectionOk);
		} else {
			dialog.handlePurchaseResult(purchase);
		}
	}
	
}
