/*
 * Cancel button handler: it calls cancel(false) on the dialog's current USB task. The button is
 * visible only in the Looking, Found and Receiving states.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class UploadCancelClickListener implements View.OnClickListener {
	final UploadDialog dialog;
	UploadCancelClickListener(UploadDialog dialog) { this.dialog = dialog; }

	@Override public final void onClick(View v) {
        dialog.usbTask.cancel(false);
	}
}
