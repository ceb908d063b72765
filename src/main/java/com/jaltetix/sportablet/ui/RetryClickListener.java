/*
 * On a retry click, disposes the current billing helper and starts a new billing setup through
 * connectBilling.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class RetryClickListener implements OnClickListener {
	
	final PurchaseDialog dialog;

	RetryClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.connectBilling();
	}
	
}
