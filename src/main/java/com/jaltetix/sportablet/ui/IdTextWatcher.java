/*
 * Watches the activation code field. Each edit is parsed as a number, stored in SharedTimestamp
 * and checked with Activation.verifyCode, and the positive button is enabled only when the check
 * passes.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

import com.jaltetix.sportablet.database.Activation;

final class IdTextWatcher implements TextWatcher {

    private final AlertDialog dialog;
    private final Activity activity;

    IdTextWatcher(Activity activity_, AlertDialog dialog_) {
        activity = activity_;
        dialog = dialog_;
    }

    @Override public final void afterTextChanged(Editable s) { }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String as = s.toString();
        try {
            // Stored before verification, so it holds the last numeric entry even when that entry
            // fails. Empty or non-numeric text throws here and leaves both the value and the
            // button as they were.
            SharedTimestamp.lastTimestamp = Long.parseLong(as);

            boolean verify = Activation.verifyCode(activity, SharedTimestamp.lastTimestamp);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(verify);
        } catch(Exception ex) { }
    }
}
