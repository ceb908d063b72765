package com.jaltetix.sportablet.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * An activity loaded for export, which names its file and writes it.
 */
public interface Exporter {
	File resolveFile(File dir);

	void writeXml(Context context, OutputStream outputStream)
			throws PackageManager.NameNotFoundException, IOException, XmlPullParserException;
}
