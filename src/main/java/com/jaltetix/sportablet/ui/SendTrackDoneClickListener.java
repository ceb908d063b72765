/*
 * Done-button handler that releases and clears the device search, resets AppLog and then dismisses
 * the dialog.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;

final class SendTrackDoneClickListener implements View.OnClickListener {
	final SendTrackDialog dialog;

	SendTrackDoneClickListener(SendTrackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancelSearch();
		AppLog.reset();
		dialog.dismiss();
	}
}
