/*
 * Restore-link click that shows the waiting-confirmation state and queries the billing inventory,
 * whose answer arrives in the dialog's InventoryListener.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class ConfirmClickListener implements OnClickListener {
	
	final PurchaseDialog dialog;
	ConfirmClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.updateState(PurchaseState.WaitingConfirmation);
		dialog.billingHelper.queryInventory(dialog.queryInventoryListener);
	}
	
}
