package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

/**
 * Starts a RunningAHEAD upload by writing the activity file and then passing its path to the
 * component. It asks for authorization when the component is not authorized yet.
 */
final class RunningAheadExportClickListener implements View.OnClickListener
{
    public final void onClick(View v)
    {
        if ((dialog.state == ExportState.Ready) || (dialog.state == ExportState.Completed))
        {
            dialog.retryListener = this;
            FileExporter file = new FileExporter();

            try
            {
                file.exportToDownloads(dialog.context, dialog.activityData);
            }
            catch (Exception e)
            {
                dialog.setState(ExportState.Error);
                AppLog.error("exception while creating file");
                dialog.setStatus("exception while creating file");
            }

            // This runs even when the export threw, so the Error state set in the catch is
            // overwritten by NeedParams.
            dialog.setState(ExportState.NeedParams);
            dialog.activeTask = dialog.runningAheadComponent;
            dialog.runningAheadComponent.setFilePath(file.getPath());
            // ask for authorization first when the component is not yet authorized
            if (dialog.runningAheadComponent.isAuthorized())
                dialog.runningAheadComponent.showParams();
            else
                dialog.runningAheadComponent.authorize();
        }
    }

    RunningAheadExportClickListener(ShareDialog dialog)
    {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
