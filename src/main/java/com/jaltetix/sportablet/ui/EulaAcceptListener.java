/*
 * Accept handler: it closes the dialog and stores true under eulaAccepted in the activity's
 * private preferences.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    EulaAcceptListener(Activity activity_) {
        activity = activity_;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // getPreferences is kept per activity, so the flag has to be read back through the same
        // activity class.
        SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("eulaAccepted", true);
        editor.commit();
    }
}
