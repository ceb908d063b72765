// Stand-in (test scope): the connection to the GarminWatch stand-in.
package com.jaltetix.sportablet.watch;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowWatchConnection {
	/**
	 * This always succeeds, where the platform returns false when the interface cannot be claimed.
	 */
	@Implementation
	protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
		return true;
	}

	@Implementation
	protected UsbRequest requestWait() {
		return GarminWatch.attached.requestWait();
	}

	@Implementation
	protected void close() {
		GarminWatch.attached.close();
	}
}
