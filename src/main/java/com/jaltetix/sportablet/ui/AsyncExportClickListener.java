/*
 * Starts a file export in two steps: onClick marks this listener as the dialog's pendingClick,
 * switches to Exporting and posts an AsyncExportRunnable, which later calls the subclass's
 * writeFile and sets Completed or Error.
 */
package com.jaltetix.sportablet.ui;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.jaltetix.sportablet.upload.FileExporter;

abstract class AsyncExportClickListener implements View.OnClickListener
{
    AsyncExportClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        // Only Ready or Completed accept a click, so clicks while Exporting or NeedParams are
        // ignored.
        if ((this.dialog.state == ExportState.Ready) || (this.dialog.state == ExportState.Completed))
        {
            this.dialog.pendingClick = this;
            this.dialog.setState(ExportState.Exporting);
            // A Handler made here posts to this thread's looper, so the runnable runs after
            // onClick has returned.
            Handler handler = new Handler();
            handler.post(new AsyncExportRunnable(this));
        }
    }

    final ShareDialog dialog;


    protected abstract void writeFile(FileExporter file) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException;

}
