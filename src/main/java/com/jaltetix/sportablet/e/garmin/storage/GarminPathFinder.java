/*
 * Finds the device's Garmin folder and reads its device file into the shared settings, all in one
 * runStep. The base path is the forcedPath preference, else the stored usbPath, else a default
 * mount. If neither the XML nor the FIT device file opens under its Garmin folder, a scan from the
 * filesystem root looks for a directory named Garmin and the open is retried. The device file then
 * supplies the format and the activity and GPS folders, and its device is stored before start is
 * called.
 */
package com.jaltetix.sportablet.e.garmin.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.workout.DeviceInfo;
import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.fitreader.FitDevice;
import com.jaltetix.sportablet.e.garmin.DeviceFile;
import com.jaltetix.sportablet.e.garmin.GarminXmlDevice;

import java.io.File;
import java.io.FilenameFilter;

public final class GarminPathFinder extends DeviceWorkflow {
	private FilenameFilter filter;
	private int depth;

	public GarminPathFinder(TransferContext settings) {
		super(settings);
		filter = new DirectoryFilter(this);
	}

	// depth-limited search for a "Garmin" directory below the given one
	private File findGarminDir(File file) { 
		// All children are matched by name before any is searched, and on a match the parent
		// folder is saved through AppPreferences.setUsbPath.
		File[] files = file.listFiles(filter);
		if(files == null)
			return null;
		for (File child : files) {
			AppLog.debug("checking: " + child.getAbsolutePath());
			if(child.getName().equalsIgnoreCase("Garmin")) {
				AppLog.debug("found: " + child.getAbsolutePath());
				AppPreferences.setUsbPath(context.context, file.getAbsolutePath());
				return child;
			}
		}
		
		for (File child : files) {
			// Recursion stops past depth 5, so names are matched down to seven levels below the
			// start, e.g. /a/b/c/d/e/f/Garmin.
			if(depth > 5)
				break;
			depth++;
			File result = findGarminDir(child);
			depth--;
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private File buildPath(String relPath) {
		// A null relative path stays null, e.g. Activities under /mnt/usb_storage/Garmin gives
		// /mnt/usb_storage/Garmin/Activities.
		return (relPath == null) ? null : new File(settings.garminPath + "/" + relPath);
	}

	private static void logDirectory(String dir) {
		File dirFile = new File(dir);
		String[] list = dirFile.list();
		AppLog.debug("dir contents: (" + dir + ")");
		if(list != null)
			for(String name : list) {
				AppLog.debug(name);
			}
	}
	
	private DeviceFile openDevice() {
		DeviceFile reader = null;
		// The XML file is tried first; each opener turns any exception into null, so a failed open
		// falls through to the FIT file.
		reader = openXmlDevice();
		
		if(reader == null)
			reader = openFitDevice();
		
		return reader;
	}

	private DeviceFile openFitDevice() {
		DeviceFile reader = null;
		AppLog.debug("trying fit device file");
		try {
			String fitFile = settings.garminPath + "/Device.fit";
			reader = new FitDevice(fitFile);
		} catch(Exception ex) {
			// do nothing
		}
		return reader;
	}

	private DeviceFile openXmlDevice() {
		DeviceFile reader = null;
		AppLog.debug("trying xml device file");
		try {
			String xmlFile = settings.garminPath + "/GarminDevice.xml";
			reader = new GarminXmlDevice(xmlFile);
		} catch(Exception ex) {
			// do nothing
		}
		return reader;
	}

	@Override
	public final void runStep() {
		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.context);
			// A blank forced path counts as unset, so the stored usbPath or the default mount is
			// used instead.
			String forcedPath = sharedPrefs.getString("forcedPath", "").trim();
			File path = forcedPath.isEmpty() ? null : new File(forcedPath);
			if(path != null) {
				AppLog.debug("using forced path: " + path);
			} else {
				String usbPath = PreferenceManager.getDefaultSharedPreferences(context.context).getString("usbPath", "");
				if(usbPath.isEmpty()) {
					AppLog.debug("no path, trying default");
					usbPath =  "/mnt/usb_storage";
				} else {
					AppLog.debug("path found: " + usbPath);				
				}
				path = new File(usbPath);
			}
			// The path's string form gets /Garmin appended, e.g. /mnt/usb_storage becomes
			// /mnt/usb_storage/Garmin.
			settings.garminPath = path + "/Garmin";
			AppLog.debug("looking in " + settings.garminPath);
			DeviceFile deviceFile = openDevice();
			if(deviceFile == null) {
				report("Path not found, scanning");
				depth = 0;
				path = findGarminDir(new File("/"));
				if(path != null) {
					settings.garminPath = path.getAbsolutePath();
					report("Path found: " + settings.garminPath);
				}
				AppLog.debug("looking in " + settings.garminPath);
				deviceFile = openDevice();
				if(deviceFile == null) {
					report("Mounting path not found");
					start();
				}
			}
			
			DeviceInfo device = deviceFile.getDevice();
			
			settings.format = deviceFile.getFormat();
			settings.activityDir = buildPath(deviceFile.getActivityDir());
			settings.gpsDir = buildPath(deviceFile.getGpsDir());
			report("device file ok");
			
			context.database.storeDevice(device);
			
			// The unit id becomes startTime, which ActivityReader passes with each file name to
			// hasFitActivity and storeFitActivity.
			context.startTime = device.unitId;
			start();
		} catch(Exception e) {
			report("error reading device file");
			logDirectory(settings.garminPath);
			AppLog.error("error opening device file");
			AppLog.error(e.toString());
			// After logging the Garmin folder's contents, the exception is rethrown, so
			// DeviceTransfer's execute rolls back and reports failure.
			throw e;
		}
	}
}
