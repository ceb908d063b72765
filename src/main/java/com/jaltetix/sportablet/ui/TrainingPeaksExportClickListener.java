/*
 * Writes the activity to a file, then sets NeedParams and makes the TrainingPeaks component
 * activeTask with that file path. If getAuthRequired is false, its workflow starts at once; if
 * true, the component is shown first. Results come back through TrainingPeaksStatusListener.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

final class TrainingPeaksExportClickListener implements View.OnClickListener
{
    public final void onClick(View v)
    {
        if (dialog.state == ExportState.Ready || dialog.state == ExportState.Completed)
        {
            // pendingClick is set before the write, so the retry button can repeat this click even
            // after a failed write.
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
                // Only a fixed message is logged and shown; the exception is dropped, and the
                // component is not touched.
                return;
            }
            dialog.setState(ExportState.NeedParams);
            dialog.activeTask = dialog.tpComponent;
            dialog.tpComponent.setFilePath(file.getPath());
            // ask for authorization first when the component is not yet authorized
            if (!dialog.tpComponent.getAuthRequired())
                dialog.tpComponent.startWorkflow();
            else
                dialog.tpComponent.show();
        }
    }

    TrainingPeaksExportClickListener(ShareDialog dialog)
    {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
