/*
 * Reads a device description XML: model version, description and unit id, then where activity
 * files live and their format. The fitness-history scan runs first on one cursor; if it throws, a
 * second cursor rescans the file for GPS data entries. When no activity folder was found, the
 * default depends on the format, FIT giving Activities and anything else History.
 */
package com.jaltetix.sportablet.e.garmin;

import util.XmlCursor;

import com.jaltetix.log.AppLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class GarminXmlDevice extends DeviceFile {

	public GarminXmlDevice(String fileName) throws IOException, XmlPullParserException {
		String value;
		XmlCursor cursor = new XmlCursor(fileName); 

		cursor.findElement("Model");
		{
			cursor.findElement("SoftwareVersion");
			value = cursor.getText();
			AppLog.debug("SoftwareVersion: " + value);
			// A non-numeric version or id throws NumberFormatException out of the constructor,
			// which GarminPathFinder's openXmlDevice turns into a null reader.
			device.softwareVersion = Short.parseShort(value); 

			cursor.findElement("Description");
			value = cursor.getText();
			AppLog.debug("Description: " + value);
			device.setText(value);
	
			cursor.findElement("Id");
			value = cursor.getText();
			AppLog.debug("Id: " + value);
			device.unitId = Long.parseLong(value); 
		}
		
		try {
			readFitnessHistory(cursor);
		} catch(Exception e) {
			readGpsPaths(fileName);
		} finally {
			cursor.close();
		}
	
		if(activityDir == null) {
			AppLog.debug("activity directory undefined, trying default");
			activityDir = format.equals("FIT") ? "Activities" : "History";
		}
	}

	private void readFitnessHistory(XmlCursor cursor)
			throws IOException, XmlPullParserException {
		String value;
		boolean found = false;

		cursor.findElement("MassStorageMode");
		while (!found) {
			cursor.findElement("DataType");
			cursor.findElement("Name");
			value = cursor.getText();
			if (value.equals("FitnessHistory") || value.equals("FIT_TYPE_4")) {
				cursor.findElement("Location");
				cursor.findElement("Path");
				found = true;
				value = cursor.getText();
				AppLog.debug("Path: " + value);
				// Only the part after the first slash is kept, e.g. Garmin/Activities gives
				// Activities; with no slash indexOf gives -1 and the whole path is kept.
				int pos = value.indexOf("/");
				activityDir = value.substring(pos + 1);
				cursor.findElement("FileExtension");
				value = cursor.getText();
				value = value.toUpperCase();
				AppLog.debug("FileExtension: " + value);
				format = value;
			}
		}
	}

	private void readGpsPaths(String fileName) throws IOException, XmlPullParserException {
		XmlCursor cursor = new XmlCursor(fileName);
		
		String value;
		try {
			cursor.findElement("MassStorageMode");
			boolean found = false;
			while (!found) {
				cursor.findElement("DataType");
				cursor.findElement("Name");
				value = cursor.getText();
				if (value.equals("GPSData")) {
					// Location entries are read until both folders are set: one with direction
					// InputToUnit becomes activityDir, any other becomes gpsDir, and format takes
					// the last extension read.
					while(activityDir == null || gpsDir == null) {
		
						cursor.findElement("Location");
						cursor.findElement("Path");
						value = cursor.getText();
						AppLog.debug("Path: " + value);
						int pos = value.indexOf("/");
						String localPath = value.substring(pos + 1);
		
						cursor.findElement("FileExtension");
						value = cursor.getText();
						value = value.toUpperCase();
						AppLog.debug("FileExtension: " + value);
						format = value;
		
						cursor.findElement("TransferDirection");
						value = cursor.getText();
						if (value.equals("InputToUnit")) {
							activityDir = localPath;
						} else {
							gpsDir = localPath;
						}
					}
					
					found = true;
				}
			}
		} finally {
			cursor.close();
		}
	}
}
