package com.jaltetix.sportablet.e.garmin;

import com.jaltetix.sportablet.workout.DeviceInfo;

/**
 * A Garmin device description read from the device's storage: the device, and where it keeps its
 * activities and GPS files.
 */
public abstract class DeviceFile {
	// timestamp = unit id, version = product id, flags = software version, lines = description
	public final DeviceInfo device = new DeviceInfo();
	// Activity file extension, e.g. "FIT"
	public String format;
	/**
	 * activityDir and gpsDir are null until assigned.
	 */
	public String activityDir;
	public String gpsDir;

	/**
	 * device is final, so every caller shares and may change this one DeviceInfo.
	 */
	public final DeviceInfo getDevice() {
		return device;
	}

	public final String getFormat() {
		return format;
	}

	public final String getActivityDir() {
		return activityDir;
	}

	public final String getGpsDir() {
		return gpsDir;
	}
}
