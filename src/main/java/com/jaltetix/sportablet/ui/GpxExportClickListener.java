/*
 * Supplies the write step for the asynchronous export, calling exportAlternateToDownloads rather
 * than the exportToDownloads used by the other file exports; the base class handles state, retry
 * and status text.
 */
package com.jaltetix.sportablet.ui;

import android.content.pm.PackageManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.jaltetix.sportablet.upload.FileExporter;

final class GpxExportClickListener extends AsyncExportClickListener
{
    GpxExportClickListener(ShareDialog dialog)
    {
        super(dialog);
        // Holds the same dialog reference that was passed to the base class.
        this.dialog = dialog;
    }

    protected void writeFile(FileExporter file) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException
    {
        file.exportAlternateToDownloads(dialog.context, dialog.analyzer);
    }

    final ShareDialog dialog;
}
