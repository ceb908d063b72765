/*
 * Send-button handler that restarts device detection from scratch through the dialog's
 * startSearch.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class SendTrackRetryClickListener implements View.OnClickListener {
	final SendTrackDialog dialog;

	SendTrackRetryClickListener(SendTrackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.startSearch();
	}
}
