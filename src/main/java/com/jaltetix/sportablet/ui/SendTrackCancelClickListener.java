/*
 * Cancel-button handler that asks the current device search to cancel, if one exists, while
 * keeping the deviceSearch reference set.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class SendTrackCancelClickListener implements View.OnClickListener {
	final SendTrackDialog dialog;

	SendTrackCancelClickListener(SendTrackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.deviceSearch != null) {
			dialog.deviceSearch.cancel(false);
		}
	}
}
