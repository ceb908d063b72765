/*
 * Imports GPX tracks, optionally starting with the device's current tracklog before the stored
 * files handled by ActivityReader. Two preferences choose the sources: readCurrentGpx, off by
 * default, and readStoredGpx, on by default.
 */
package com.jaltetix.sportablet.e.gpxtask;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.e.garmin.storage.ActivityReader;
import com.jaltetix.sportablet.e.gpx.GpxTrackReader;
import com.jaltetix.sportablet.transfer.AbortException;
import com.jaltetix.sportablet.transfer.TransferContext;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParserException;

public final class GpxImportTask extends ActivityReader {
	boolean readCurrentGpx, readStoredGpx, currentImported;
	
	public GpxImportTask(TransferContext context) {
		super(context, "GPX");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.context);
        this.readCurrentGpx = prefs.getBoolean("readCurrentGpx", false);
        this.readStoredGpx = prefs.getBoolean("readStoredGpx", true);
	}

	@Override
	protected final ActivityFile readActivity(String filepath) throws AbortException, IOException, ParseException, XmlPullParserException {
		return new GpxTrackReader(filepath);
	}
	
	@Override
	protected final void processNext() {
		// The current tracklog takes one whole call; currentImported then sends later calls to the
		// stored files or to finishing.
		if (readCurrentGpx && !currentImported) {
			String filepath = settings.gpsDir + "/Current.gpx";
			
			File currentFile = new File(filepath);
	    
			if(currentFile.exists()) {
				index++;
				settings.totalCount++;
				reportProgress("reading current tracklog", index, settings.totalCount);

	            // A time-stamped name gives each import of the current tracklog its own filename.
	            String filename = "current" + Timestamp.now().getMillis();

	            try {
	        		ActivityFile activity = readActivity(filepath);
	                context.database.storeFitActivity(context.startTime, activity, filename);
	            } catch (Exception e) {
	                report("error reading activity, skipping");
	                AppLog.error("exception: " + e.toString());
	                settings.errorCount++;
	            }
	        }
			
			// This is set even when the file is missing or fails, so the current tracklog is tried
			// once per run.
			currentImported = true;
		} else if (readStoredGpx)
			super.processNext();
		else {
			// This is reached only with stored files off; for example, one current tracklog read
			// without error gives 1 - 0 = 1.
			context.count = settings.totalCount - settings.errorCount;
			start();
		}
	}

	@Override
	protected final void listActivities() {
		super.listActivities();
		
		// With stored files off, the listing is discarded, so progress and the final count cover
		// the current tracklog alone.
		if (!readStoredGpx) {
			settings.totalCount = 0;
			queue.clear();
		}
	}
}
