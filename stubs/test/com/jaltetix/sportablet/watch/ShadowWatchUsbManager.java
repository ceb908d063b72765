// Stand-in (test scope): the system's answer to an access request, given at once from the
// permission the test granted when it attached the device.
package com.jaltetix.sportablet.watch;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowWatchUsbManager extends ShadowUsbManager {
	/**
	 * Answers at once; the platform asks the user.
	 */
	@Implementation
	protected void requestPermission(UsbDevice device, PendingIntent answer) throws PendingIntent.CanceledException {
		Intent intent = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, hasPermission(device));
		answer.send(RuntimeEnvironment.getApplication(), 0, intent);
	}
}
