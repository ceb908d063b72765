/*
 * On a click, closes the purchase dialog, which also disposes its billing helper and resets
 * logging.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class CloseClickListener implements OnClickListener {
	
	final PurchaseDialog dialog;

	CloseClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.closeDialog();
	}
	
}
