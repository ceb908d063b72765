/*
 * Shared state for a mass-storage transfer: GarminPathFinder fills in paths and format, and
 * ActivityReader counts totals and errors.
 */
package com.jaltetix.sportablet.e.garmin.storage;

import com.jaltetix.sportablet.transfer.TransferContext;

import java.io.File;

public final class DeviceSettings extends TransferContext {
	public String format;
	
	public String garminPath;
	public File activityDir;
	public File gpsDir;
	
	public int totalCount;
	public int errorCount;
}
