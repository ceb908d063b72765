/*
 * Export handler whose writeFile step saves the ShareDialog's analyzer data to the downloads
 * location through FileExporter.
 */
package com.jaltetix.sportablet.ui;

import android.content.pm.PackageManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.jaltetix.sportablet.upload.FileExporter;

final class SaveExportClickListener extends AsyncExportClickListener {
	final ShareDialog dialog;

	/**
	 * ShareDialog passes itself as both arguments: the base class gets the first, and writeFile
	 * reads the second.
	 */
	SaveExportClickListener(ShareDialog dialog, final ShareDialog dialog1) {
		super(dialog);
		this.dialog = dialog1;
	}

	@Override
	protected final void writeFile(FileExporter writer) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
		writer.exportToDownloads(dialog.context, dialog.analyzer);
	}
}
