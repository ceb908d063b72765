package com.jaltetix.sportablet.ui;

import android.view.View;

/**
 * Mails the import log, as EmailLogClickListener does for the course upload.
 */
final class EmailClickListener implements View.OnClickListener {
	final UploadDialog dialog;

	EmailClickListener(UploadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Sends the text the upload details show at the moment of the click.
		EmailLogClickListener.sendLog(dialog.context, dialog.uploadDetails.getText());
	}
}
