package com.jaltetix.sportablet.ui;

import android.view.View;

/**
 * Starts a Facebook post with the activity data and the link kept in observedValue. No file is
 * written for this export.
 */
final class FacebookExportClickListener implements View.OnClickListener {
    FacebookExportClickListener(ShareDialog a1) {
        dialog = a1;
    }

    public final void onClick(View v)
    {
        if ((dialog.state == ExportState.Ready) || (dialog.state == ExportState.Completed))
        {
            dialog.pendingClick = this;
            dialog.setState(ExportState.NeedParams);
            dialog.activeTask = dialog.fbComponent;
            // observedValue is filled by ShareLinkStatusListener, so its content depends on whether
            // a gc upload completed earlier.
            dialog.fbComponent.setShareData(dialog.analyzer, (String) dialog.observedValue.getValue());
            dialog.fbComponent.show();
        }
    }

    final ShareDialog dialog;
}
