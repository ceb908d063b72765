package com.jaltetix.sportablet.ui;

import android.view.View;

/**
 * Starts a Facebook post with the activity data and the link kept in gcLink. No file is
 * written for this export.
 */
final class FacebookExportClickListener implements View.OnClickListener {
    FacebookExportClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        if ((dialog.state == ExportState.Ready) || (dialog.state == ExportState.Completed))
        {
            dialog.pendingClick = this;
            dialog.setState(ExportState.NeedParams);
            dialog.activeTask = dialog.fbComponent;
            // gcLink is filled by GarminConnectStatusListener, so its content depends on whether
            // a gc upload completed earlier.
            dialog.fbComponent.setShareData(dialog.analyzer, (String) dialog.gcLink.getValue());
            dialog.fbComponent.show();
        }
    }

    final ShareDialog dialog;
}
