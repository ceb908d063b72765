/*
 * Writes the activity to a file, then sets NeedParams and makes the RunningAhead component
 * activeTask with that file path. If the component reports that no authorization is needed, its
 * task starts at once; if not, the component is shown first. Its events come back through
 * RunningAheadStatusListener.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

final class RunningAheadExportClickListener implements View.OnClickListener
{
    public final void onClick(View v)
    {
        if ((dialog.state == ExportState.Ready) || (dialog.state == ExportState.Completed))
        {
            // Set before the write, so even a failed write can be repeated with the retry button.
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
                // Only a fixed message is logged and shown; the exception itself is dropped.
                return;
            }
            dialog.setState(ExportState.NeedParams);
            dialog.activeTask = dialog.raComponent;
            dialog.raComponent.setFilePath(file.getPath());
            // ask for authorization first when the component is not yet authorized
            // getAuthRequired is true when no token is stored
            if (!dialog.raComponent.getAuthRequired())
                dialog.raComponent.startTask();
            else
                dialog.raComponent.show();
        }
    }

    RunningAheadExportClickListener(ShareDialog dialog)
    {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
