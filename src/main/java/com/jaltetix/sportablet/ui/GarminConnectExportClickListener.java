/*
 * Writes the activity to a file during the click, then puts the dialog in NeedParams and shows the
 * gc component with that file path. The component becomes activeTask so the cancel button can stop
 * it, and its results come back through GarminConnectStatusListener.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

final class GarminConnectExportClickListener implements View.OnClickListener
{
    public void onClick(View v)
    {
        if ((dialog.state == ExportState.Ready) || (dialog.state == ExportState.Completed))
        {
            dialog.pendingClick = this;
            FileExporter file = new FileExporter();
            try
            {
                file.exportToDownloads(dialog.context, dialog.analyzer);
            }
            catch (Exception e)
            {
                // pendingClick was already set above, so after this Error the retry button repeats
                // the whole click, write included.
                dialog.setState(ExportState.Error);
                AppLog.error("exception while creating file");
                dialog.setStatus("exception while creating file");
                return;
            }
            dialog.setState(ExportState.NeedParams);
            dialog.activeTask = dialog.gcComponent;
            dialog.gcComponent.setFilePath(file.getPath());
            dialog.gcComponent.show();
        }
    }

    GarminConnectExportClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
