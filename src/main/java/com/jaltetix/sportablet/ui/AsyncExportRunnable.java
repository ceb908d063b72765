/*
 * Carries out the deferred half of an AsyncExportClickListener click: a new FileExporter goes to
 * the listener's writeFile, and the result sets the dialog to Completed with the file path or to
 * Error with the exception text, which is also logged.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

final class AsyncExportRunnable implements Runnable
{
    public void run()
    {
        FileExporter file = new FileExporter();
        try
        {
            this.exportListener.writeFile(file);
            this.exportListener.dialog.setState(ExportState.Completed);
            this.exportListener.dialog.setStatus("activity exported as:\r\n " + file.getPath());
        }
        catch (Exception e)
        {
            this.exportListener.dialog.setState(ExportState.Error);
            String message = "exception while exporting file: " + e.toString();
            AppLog.error(message);
            this.exportListener.dialog.setStatus(message);
        }
    }

    AsyncExportRunnable(AsyncExportClickListener exportListener) {
        this.exportListener = exportListener;
    }

    final AsyncExportClickListener exportListener;
}
