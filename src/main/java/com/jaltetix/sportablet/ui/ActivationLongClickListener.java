/*
 * Opens an activation-code dialog from a long press on the buy button, only when device
 * diagnostics are on in preferences and no trial key is stored yet. The message text shows the
 * seed in place of "#", the code field is watched by an IdTextWatcher, and both buttons receive
 * the purchase dialog's completion callback.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.Activation;
import com.jaltetix.sportablet.database.AppPreferences;

final class ActivationLongClickListener implements OnLongClickListener {

	final PurchaseDialog dialog;

	ActivationLongClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onLongClick(View v) {
		boolean consumed;
		// When diagnostics are on, the press is reported as consumed even if a trial key already
		// exists and no dialog appears; otherwise false leaves the long press unconsumed.
		if (AppPreferences.isDeviceDiagnosticsOn(dialog.activity)) {
			Activity ctx = dialog.activity;
			CompletionListener callback = dialog.activationCallback;
			if (!Activation.hasTrialKey(ctx)) {
				LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = layoutInflater.inflate(R.layout.activation_dialog, (ViewGroup) ctx.findViewById(R.id.activation_layout_root));
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Holo_Light_Panel);
				builder.setView(layout);
				// Not cancelable, so back and outside touches do nothing and the dialog ends only
				// through Ok or Cancel.
				builder.setCancelable(false).setPositiveButton("Ok", new DialogCancelListener(ctx, layout, callback))
						.setNegativeButton("Cancel", new DismissKeyboardListener(ctx, layout, callback));

				AlertDialog alertDialog = builder.create();

				TextView messageText = (TextView) layout.findViewById(R.id.actMsg);
				String oldMessage = messageText.getText().toString();
				String newMessage = oldMessage.replace("#", Activation.getOrCreateSeed(ctx).toString());
				messageText.setText(newMessage);
											
				EditText editText = (EditText) layout.findViewById(R.id.actCode);
				editText.setBackgroundColor(0xffcccccc);
				editText.setTextColor(0xff0000ff);
				editText.setTextSize(24);
				editText.addTextChangedListener(new IdTextWatcher(ctx, alertDialog));

				alertDialog.show();
				// getButton has no button to return until show has built the dialog, so Ok can
				// only be disabled after show; it starts disabled.
				Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setEnabled(false);
			}
			consumed = true;
		} else {
			consumed = false;
		}

		return consumed;
	}

}
