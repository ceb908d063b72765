/*
 * Button handler that restarts device detection in the upload dialog, which also clears its log.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class ScanClickListener implements View.OnClickListener {
    final UploadDialog dialog;
	ScanClickListener(UploadDialog dialog) { this.dialog = dialog; }

	@Override public final void onClick(View v) {
        dialog.scanForDevice();
	}
}
