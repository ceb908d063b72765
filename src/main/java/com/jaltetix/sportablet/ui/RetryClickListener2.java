package com.jaltetix.sportablet.ui;

import android.view.View;

/**
 * Starts a new search; startSearch cancels any previous scan.
 */
final class RetryClickListener2 implements View.OnClickListener {
	final SendTrackDialog dialog;

	RetryClickListener2(SendTrackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.startSearch();
	}
}
