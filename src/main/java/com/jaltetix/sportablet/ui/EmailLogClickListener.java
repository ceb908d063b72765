/*
 * Click handler that sends the SendTrackDialog's upload log text to a mail app picked through a
 * chooser.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

final class EmailLogClickListener implements View.OnClickListener {
	final SendTrackDialog dialog;

	EmailLogClickListener(SendTrackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		sendLog(dialog.context, dialog.uploadDetails.getText());
	}

	/**
	 * Builds an ACTION_SEND intent whose body starts with Build.DISPLAY and the OS release, each
	 * on its own CRLF-ended line, followed by the log as given. Being static, it works with any
	 * Context and text.
	 */
	static void sendLog(Context context, CharSequence log) {
		String device = Build.DISPLAY;
		String androidVersion = Build.VERSION.RELEASE;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "activity log");
		String message = "tablet model: " + device + "\r\nos: " + androidVersion + "\r\n" + log;
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		context.startActivity(Intent.createChooser(intent, "Send mail..."));
	}
}
