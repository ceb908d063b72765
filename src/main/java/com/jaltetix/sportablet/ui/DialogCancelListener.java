/*
 * Dialog button handler that, on click, runs the activation check against
 * SharedTimestamp.lastTimestamp, hides the soft keyboard attached to the etXt view's window,
 * cancels the dialog and then tells the CompletionListener.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaltetix.sportablet.database.Activation;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final View etXt;
	private final CompletionListener listener;

	DialogCancelListener(Activity activity, View etXt,
			CompletionListener listener) {
		this.activity = activity;
		this.etXt = etXt;
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Activation.activateIfMatch(activity, SharedTimestamp.lastTimestamp);

		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etXt.getWindowToken(), 0);

		dialog.cancel();
		// The listener may be null; the dialog is cancelled either way, and onComplete runs only
		// after cancel.
		if (listener != null) {
			listener.onComplete();
		}
	}
}
