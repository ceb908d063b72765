/*
 * Imports activity files from the device folder in steps, one file per runStep, so
 * DeviceTransfer's loop checks for cancellation between files. The first call lists files matching
 * the extension and queues those not yet stored for context.startTime; each later call reads one
 * through the subclass's readActivity and stores it. When the queue is empty, the step records the
 * imported count and calls start.
 */
package com.jaltetix.sportablet.e.garmin.storage;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.transfer.AbortException;
import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.e.garmin.ActivityFile;

import java.io.IOException;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.Queue;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Lists new activity files once, then processes one per runStep call.
 */
public abstract class ActivityReader extends DeviceWorkflow {
	protected Queue queue;
	protected int index;
	String extension;

	public ActivityReader(TransferContext settings, String extension) {
		super(settings);
		this.extension = extension;
	}

	@Override
	public final void runStep() {
		if(queue == null) {
			listActivities();
		} else {
			processNext();
		}
	}
	
	protected abstract ActivityFile readActivity(String activity) throws AbortException, IOException, ParseException, XmlPullParserException;
	
	protected void processNext() {
		String fileName = (String) queue.poll();
		if(fileName != null) {
			String activity = settings.activityDir + "/" + fileName;
			index++;
			// index counts from 1, e.g. the second file reports 2 of totalCount.
			reportProgress("reading activity " + index, index, settings.totalCount);
			AppLog.debug("processing " + fileName);
			try {
				ActivityFile activityFile = readActivity(activity);
				context.database.storeFitActivity(context.startTime, activityFile, fileName);
			} catch(AbortException ex) {
				report(activity + " not a valid activity, skipping");
				settings.errorCount++;
			} catch(Exception e) {
				report("error reading activity, skipping");
				AppLog.error("exception: " + e.toString());
				settings.errorCount++;
			}
		} else {
			// Failed files are not counted, e.g. 5 queued with 2 errors gives a count of 3.
			context.count = (settings.totalCount - settings.errorCount);
			start();
		}
	}
	
	protected void listActivities() {
		try {
			report("requesting activities");
			ExtensionFilter filter = new ExtensionFilter(this);
			
			String[] files = settings.activityDir.list(filter);
			int total = files.length;
			report("found " + total + " activities");
			queue = new LinkedList();
			
			for (String fileName : files) {
				AppLog.debug(fileName);
				
				if(!context.database.hasFitActivity(context.startTime, fileName)) {
					queue.add(fileName);
				}
			}
			// Only files not already stored are counted, so 10 listed with 7 known gives a
			// totalCount of 3.
			settings.totalCount = queue.size();
			index = 0;
			report(settings.totalCount + " new activities");
		} catch(Exception e) {
			report("error reading activity list");
			AppLog.error(e.toString());
			// A listing error, such as a missing folder, counts as no activities.
			queue = new LinkedList();
		}
	}
}
