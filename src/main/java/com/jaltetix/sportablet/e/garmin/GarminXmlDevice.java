package com.jaltetix.sportablet.e.garmin;

import xml.XmlCursor;

import com.jaltetix.log.AppLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads model and storage paths from a Garmin XML device description.
 */
public final class GarminXmlDevice extends FileReader {

	public GarminXmlDevice(String fileName) throws IOException, XmlPullParserException {
		String value;
		XmlCursor cursor = new XmlCursor(fileName); 

		// Fields are read in document order; the cursor only moves forward.
		cursor.enter("Model");
		{
			cursor.enter("SoftwareVersion");
			value = cursor.readText();
			AppLog.debug("SoftwareVersion: " + value);
			encoder.version = Short.parseShort(value); 

			cursor.enter("Description");
			value = cursor.readText();
			AppLog.debug("Description: " + value);
			encoder.setDescription(value);
	
			cursor.enter("Id");
			value = cursor.readText();
			AppLog.debug("Id: " + value);
			encoder.id = Long.parseLong(value); 
		}
		
		// If no fitness history entry is found, the file is reopened and searched for GPS paths
		// instead.
		try {
			readFitnessHistory(cursor);
		} catch(Exception e) {
			readGpsPaths(fileName);
		} finally {
			cursor.close();
		}
	
		encoder.mode = 0;
		if(activityDir == null) {
			AppLog.debug("activity directory undefined, trying default");
			// Default is used only when neither search set a directory, e.g. "FIT" gives
			// "Activities".
			activityDir = extension.equals("FIT") ? "Activities" : "History";
		}
	}

	private void readFitnessHistory(XmlCursor cursor)
			throws IOException, XmlPullParserException {
		String value;
		boolean found = false;

		cursor.enter("MassStorageMode");
		// Loops until a matching data type is found; there is no exit on end of document other
		// than an exception.
		while (!found) {
			cursor.enter("DataType");
			cursor.enter("Name");
			value = cursor.readText();
			if (value.equals("FitnessHistory") || value.equals("FIT_TYPE_4")) {
				cursor.enter("Location");
				cursor.enter("Path");
				found = true;
				value = cursor.readText();
				AppLog.debug("Path: " + value);
				int pos = value.indexOf("/");
				// Keeps the text after the first slash; with no slash indexOf is -1 and the whole
				// path is kept.
				activityDir = value.substring(pos + 1);
				cursor.enter("FileExtension");
				value = cursor.readText();
				value = value.toUpperCase();
				AppLog.debug("FileExtension: " + value);
				extension = value;
			}
		}
	}

	private void readGpsPaths(String fileName) throws IOException, XmlPullParserException {
		XmlCursor cursor = new XmlCursor(fileName);
		
		String value;
		try {
			cursor.enter("MassStorageMode");
			boolean found = false;
			while (!found) {
				cursor.enter("DataType");
				cursor.enter("Name");
				value = cursor.readText();
				if (value.equals("GPSData")) {
					// A GPS data type may list several locations; reads them until both directions
					// are known.
					while(activityDir == null || gpsDir == null) {
		
						cursor.enter("Location");
						cursor.enter("Path");
						value = cursor.readText();
						AppLog.debug("Path: " + value);
						int pos = value.indexOf("/");
						String localPath = value.substring(pos + 1);
		
						cursor.enter("FileExtension");
						value = cursor.readText();
						value = value.toUpperCase();
						AppLog.debug("FileExtension: " + value);
						extension = value;
		
						cursor.enter("TransferDirection");
						value = cursor.readText();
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
