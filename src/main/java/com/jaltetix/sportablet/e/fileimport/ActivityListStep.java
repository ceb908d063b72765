/*
 * First step after the start task of a file import: it finds the configured folder, lists its TCX
 * and FIT files, and keeps, per extension, only those the database lacks for the current start
 * time. The kept names go into state.activityFiles as one LinkedList per extension, which the
 * import tasks later drain. Their count goes into state.totalActivities for progress reporting. A
 * missing or unreadable folder aborts the step before anything is listed.
 */
package com.jaltetix.sportablet.e.fileimport;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.transfer.TransferContext;

import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.LinkedList;

public final class ActivityListStep extends ImportStep {
	/**
	 * Upper case is required because ExtensionFilter compares against upper-cased file names.
	 */
	private static final String [] SOURCES = new String[] {"TCX", "FIT"};
	private static final String [] EMPTY = new String[0];
	
	public ActivityListStep(TransferContext context) {
		super(context);
	}

	/**
	 * Keeps only the filenames that the database does not already have for this start time.
	 */
	private LinkedList newActivities (String extension, HashMap activityFiles) {
		String [] filenames = (String[]) activityFiles.get(extension);
		LinkedList newFilenames = new LinkedList();

    	for (String filename : filenames) {
    		AppLog.debug(filename);
    		// A file whose name is already stored under the same start time is skipped, so running
    		// the import again picks up only files added since.
    		if (!context.database.hasFitActivity(context.startTime, filename))
    			newFilenames.add (filename);
    		}
		return newFilenames;
	}

    private String[] listFiles(String extension) {
        String [] filenames;
        try {
            FilenameFilter filter = new ExtensionFilter(this, extension);
        	filenames = state.directory.list(filter);
		} catch (Exception e) {
            report("error reading activity list");
            AppLog.error(e.toString());
			// A listing failure counts as no files, so the other extension is still scanned and
			// the step goes on.
			filenames = EMPTY;
		}
		return filenames;
    }

    /**
     * Scans the directory specified in the settings and populates
     * the queues with the new activities
     */
    @Override
	public final void runStep() {
        state.directory = AppPreferences.getForcedFilesPath(state.context);

        if (!state.directory.exists()) {
            abort(state.directory + " does not exist");
            return;
        }

        if (!state.directory.canRead()) {
            abort("can't read " + state.directory);
            return;
        }


        report("looking for activities");

        HashMap activityFiles = new HashMap();
        String [] filenames;
        int totalFiles = 0;
        for (String extension : SOURCES) {
        	filenames = listFiles(extension);
        	activityFiles.put(extension, filenames);
        	totalFiles += filenames.length;
        }

        report("found " + totalFiles + " activities");

        LinkedList extensionFiles;
        // A fresh map replaces any earlier listing, while totalActivities is only added to, so it
        // relies on starting at zero.
        state.activityFiles = new HashMap();
        for (String extension : SOURCES) {
        	extensionFiles = newActivities(extension, activityFiles);
        	state.activityFiles.put(extension, extensionFiles);
        	state.totalActivities += extensionFiles.size();
        }

        report(state.totalActivities + " new activities");
        start();
	}
}
