/*
 * Click handler that only dismisses its SendTrackDialog, without releasing the search or resetting
 * AppLog.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final SendTrackDialog dialog;

	BackClickListener(SendTrackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
