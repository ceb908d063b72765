package com.jaltetix.sportablet.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reads from one IN endpoint, a buffer at a time. Without an endpoint it never reads.
 */
public final class UsbPipe {
	private UsbRequest request;

	public UsbPipe(UsbDeviceConnection connection, UsbEndpoint endpoint) {
		if (endpoint != null) {
			request = new UsbRequest();
			// One request is bound to this connection and endpoint, and every submit reuses it.
			request.initialize(connection, endpoint);
		}
	}

	/**
	 * Clears the buffer and queues a read of its whole capacity.
	 */
	public void submit(ByteBuffer buffer) {
		if (request != null) {
			((Buffer) buffer).clear();
			// clear above resets position and limit, so the read may fill the whole capacity.
			request.queue(buffer, buffer.capacity());
		}
	}

	/**
	 * Whether a completed request is this pipe's read.
	 */
	public boolean matches(UsbRequest completed) {
		// Compared by identity: a completed request is the queued object itself. Without an
		// endpoint this is always false.
		return request != null && completed == request;
	}
}
