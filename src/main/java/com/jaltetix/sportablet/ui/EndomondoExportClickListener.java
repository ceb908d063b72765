/*
 * Prepares an Endomondo upload: the activity is written to a file first, then the dialog enters
 * NeedParams and the Endomondo component becomes activeTask, so the cancel button can stop it,
 * receives the file path and is shown. Upload progress comes back through EndomondoStatusListener.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

final class EndomondoExportClickListener implements View.OnClickListener
{
    EndomondoExportClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v)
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
                dialog.setState(ExportState.Error);
                AppLog.error("exception while creating file");
                dialog.setStatus("exception while creating file");
                // Returning before NeedParams means a failed write never shows the component and
                // leaves activeTask as it was.
                return;
            }
            dialog.setState(ExportState.NeedParams);
            dialog.activeTask = dialog.endomondoComponent;
            dialog.endomondoComponent.setFilePath(file.getPath());
            dialog.endomondoComponent.show();
        }
    }

    final ShareDialog dialog;
}
