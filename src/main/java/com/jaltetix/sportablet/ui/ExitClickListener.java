/*
 * Dialog button handler that finishes the given activity, whichever button it is attached to.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    ExitClickListener(Activity activity_) { activity = activity_; }
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
