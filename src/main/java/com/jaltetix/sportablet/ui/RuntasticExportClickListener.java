/*
 * Prepares a Runtastic upload: the activity is written to a file during the click, then the dialog
 * goes to NeedParams and the Runtastic component becomes activeTask, gets the file path and is
 * shown. Results come back through RuntasticStatusListener.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

final class RuntasticExportClickListener implements View.OnClickListener
{
    RuntasticExportClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        if ((dialog.state == ExportState.Ready) || (dialog.state == ExportState.Completed))
        {
            // pendingClick is set before the write, so a failed write can still be retried.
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
                // Returning here keeps the dialog in Error and never shows the component.
                return;
            }
            dialog.setState(ExportState.NeedParams);
            dialog.activeTask = dialog.runtasticComponent;
            dialog.runtasticComponent.setFilePath(file.getPath());
            dialog.runtasticComponent.show();
        }
    }

    final ShareDialog dialog;
}
