package com.jaltetix.sportablet.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * The USB device a downloader talks to; the fields are null when the scan found none.
 */
public final class UsbDeviceInfo {
	public final UsbManager manager;
	/**
	 * With an ANT result the manager is set but the device and interface stay null.
	 */
	public final UsbDevice device;
	public final UsbInterface usbInterface;

	public UsbDeviceInfo(UsbManager manager, UsbDevice device, UsbInterface usbInterface) {
		this.manager = manager;
		this.device = device;
		this.usbInterface = usbInterface;
	}
}
