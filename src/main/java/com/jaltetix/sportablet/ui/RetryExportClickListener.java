/*
 * Replays the last export click, forcing Ready first so the replayed listener's Ready-or-Completed
 * check passes even after Error.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class RetryExportClickListener implements View.OnClickListener {
    RetryExportClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        if (dialog.pendingClick != null)
        {
            dialog.setState(ExportState.Ready);
            dialog.pendingClick.onClick(v);
        }
    }

    final ShareDialog dialog;
}
