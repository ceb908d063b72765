/*
 * Exports the activity to a file and opens a chooser of send apps with it, all inside the click.
 * The state moves to Exporting, then to Completed once the chooser has been started, or to Error
 * with the exception text if the export or the start throws.
 */
package com.jaltetix.sportablet.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

import java.io.File;

final class EmailExportClickListener implements View.OnClickListener
{
    public void onClick(View v)
    {
        if ((dialog.state == ExportState.Ready) || (dialog.state == ExportState.Completed))
        {
            // pendingClick lets the retry button run this same export again after an Error.
            dialog.pendingClick = this;
            dialog.setState(ExportState.Exporting);
            FileExporter file = new FileExporter();
            try
            {
                file.exportToDownloads(dialog.context, dialog.analyzer);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The file is attached as a file URI built from the exported path, with a plain
                // text type.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file.getPath())));
                dialog.context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                // Completed is set as soon as the chooser is launched; nothing here waits for the
                // user to pick or use an app.
                dialog.setState(ExportState.Completed);
                String okMsg = "activity has been sent to your email app";
                dialog.setStatus(okMsg);
            }
            catch (Exception e)
            {
                String errMsg = "exception while exporting file: " + e.toString();
                dialog.setState(ExportState.Error);
                dialog.setStatus(errMsg);
                AppLog.error(errMsg + e.toString());
            }
        }
    }

    EmailExportClickListener(ShareDialog dialog)
    {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
