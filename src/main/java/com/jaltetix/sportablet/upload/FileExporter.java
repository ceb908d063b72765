/*
 * Exports a stored activity to the public Downloads directory. The export method picks one of two
 * ActivityDatabase loaders by the alternate flag, then write lets the returned Exporter name the
 * file and stream its XML into it. The absolute path is kept for getPath.
 */
package com.jaltetix.sportablet.upload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.workout.Workout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a stored activity as a file in the Downloads folder and keeps its path.
 */
public final class FileExporter {
	/**
	 * Set only after writeXml returns normally; null until then.
	 */
	private String path;

	/**
	 * The activity's own format: TCX, or the original FIT file.
	 */
	public final void exportToDownloads(Context context, Workout workout)
			throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
		export(context, workout, false);
	}

	/**
	 * GPX, whatever the activity's own format.
	 */
	public final void exportAlternateToDownloads(Context context, Workout workout)
			throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
		export(context, workout, true);
	}

	private void export(Context context, Workout workout, boolean alternate)
			throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
		ActivityDatabase db = new ActivityDatabase(context);
		Exporter exporter;
		try {
			exporter = alternate ? db.loadDetailActivity(workout) : db.loadTcxDetailActivity(workout);
		} finally {
			// The commit runs even if loading throws.
			db.commit();
		}
		write(context, exporter);
	}

	private void write(Context context, Exporter exporter)
			throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The result of mkdirs is not checked; if the directory is missing, the FileOutputStream
		// below throws FileNotFoundException.
		dir.mkdirs();
		File file = exporter.resolveFile(dir);
		OutputStream out = new FileOutputStream(file);
		try {
			exporter.writeXml(context, out);
		} finally {
			// The stream closes even when writeXml throws, and path then keeps its earlier value.
			out.close();
		}
		// Reached only when writing and closing both succeed.
		path = file.getAbsolutePath();
	}

	public final String getPath() {
		return path;
	}
}
