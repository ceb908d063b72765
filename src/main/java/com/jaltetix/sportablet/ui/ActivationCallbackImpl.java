/*
 * Closes the purchase dialog when an activation step completes, but only once a trial key is
 * stored for the dialog's activity.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.sportablet.database.Activation;

final class ActivationCallbackImpl implements CompletionListener {

	final PurchaseDialog dialog;

	ActivationCallbackImpl(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onComplete() {
		if (Activation.hasTrialKey(dialog.activity)) {
			dialog.closeDialog();
		}
	}
	
}
