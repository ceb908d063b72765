/*
 * Proceed-button handler for SendTrackDialog: it swaps the message panel for the send panel, then
 * starts a fresh device search.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class ResendClickListener implements View.OnClickListener {

	final SendTrackDialog dialog;

	ResendClickListener(SendTrackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.sendTrackPanel.setVisibility(View.VISIBLE);
		dialog.sendTrackMessagePanel.setVisibility(View.GONE);
		dialog.startSearch();
	}
}
