/*
 * Drains one extension's queue of filenames, one file per runStep call, reading each through the
 * subclass's createReader and storing it under the shared start time. A file that fails to read or
 * store is reported and skipped. When the queue is empty, the stored count goes to context.count
 * and the step finishes.
 */
package com.jaltetix.sportablet.e.fileimport;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.transfer.TransferContext;

import java.io.IOException;
import java.text.ParseException;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParserException;

public abstract class FileImportTask extends ImportStep {
	private String extension;
	private LinkedList pendingFiles;
	
	public FileImportTask(TransferContext context, String extension) {
		super(context);
		this.extension = extension;
	}
	
	@Override
	public final void runStep() {
		// The queue is fetched on the first call, not in the constructor, because the step is
		// built before ActivityListStep fills state.activityFiles.
		if (pendingFiles == null)
			pendingFiles = ((LinkedList) state.activityFiles.get(extension));
			
		String filename = (String) pendingFiles.poll();
		if (filename != null) {
			String filepath = state.directory + "/" + filename;

            // importedCount is shared by all import tasks, so progress runs across every extension
            // up to totalActivities.
            state.importedCount++;
            reportProgress("reading activity " + state.importedCount, state.importedCount, state.totalActivities);

            AppLog.debug ("processing " + filename);
            
            try {
        		ActivityFile activity = createReader(filepath);
                context.database.storeFitActivity(context.startTime, activity, filename);
                state.newActivityCount++;
            } catch (Exception e) {
                report("error reading activity, skipping");
                AppLog.error("exception: " + e.toString());
            }
		} else {
            // The count is the number of activities stored; files that failed are not counted.
            context.count = state.newActivityCount;
            start();
		}
	}

	protected abstract ActivityFile createReader(String filepath) throws IOException, ParseException, XmlPullParserException;

}
