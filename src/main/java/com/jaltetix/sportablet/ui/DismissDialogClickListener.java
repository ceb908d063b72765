/*
 * Closes the share dialog, calling AppLog.reset before dismiss each time this button is used.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;

final class DismissDialogClickListener implements View.OnClickListener {
    DismissDialogClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        AppLog.reset();
        dialog.dismiss();
    }


    final ShareDialog dialog;
}
