/*
 * Done button handler: it stops and releases the USB task, resets the app log, then dismisses the
 * dialog.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;

final class UploadDoneClickListener implements View.OnClickListener {
    final UploadDialog dialog;
    UploadDoneClickListener(UploadDialog dialog) { this.dialog = dialog; }

	@Override public final void onClick(View v) {
        dialog.stopTask();
        AppLog.reset();
        dialog.dismiss();
	}
}
