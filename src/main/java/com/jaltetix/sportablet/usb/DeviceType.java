package com.jaltetix.sportablet.usb;

/**
 * What a USB scan found: a Garmin USB device, an ANT USB stick, or nothing.
 */
public enum DeviceType {
	/**
	 * A scan reports the first match in the device list's order.
	 */
	Usb, Ant, None
}
