package com.jaltetix.sportablet.ui;

import android.view.View;

/**
 * Stops whichever task is active and returns the dialog to Ready. It does nothing once the export
 * has completed.
 */
final class CancelExportClickListener implements View.OnClickListener {
    CancelExportClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        if (dialog.state != ExportState.Completed)
        {
            // activeTask is set only by the click listeners that ask for parameters; file saves
            // leave it unset and have no task to stop.
            if (dialog.activeTask != null)
                dialog.activeTask.stop();
            dialog.setState(ExportState.Ready);
        }
    }

    final ShareDialog dialog;
}
