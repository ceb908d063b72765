// Stand-in (test scope): a transfer to or from the GarminWatch stand-in.
package com.jaltetix.sportablet.watch;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

@Implements(UsbRequest.class)
public class ShadowWatchRequest {
	@RealObject
	private UsbRequest request;
	private UsbEndpoint endpoint;

	@Implementation
	protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
		this.endpoint = endpoint;
		return true;
	}

	@Implementation
	protected boolean queue(ByteBuffer buffer, int length) {
		GarminWatch.attached.queue(request, endpoint, buffer, length);
		return true;
	}

	/**
	 * This does nothing, where the platform frees the request's native resources.
	 */
	@Implementation
	protected void close() {
	}
}
