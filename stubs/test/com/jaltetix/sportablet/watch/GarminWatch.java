// Stand-in for a Garmin watch on the USB bus (test scope): it answers the Garmin USB protocol
// from the records a test gives it, one packet per read, through the shadows beside it.
package com.jaltetix.sportablet.watch;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class GarminWatch {
	static GarminWatch attached;

	private final int unitId;
	private final GarminRecords garmin;
	private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
	// what the host sent, such as a course: type and data of each packet
	private final List<Object[]> received = new ArrayList<>();
	private final LinkedBlockingQueue<UsbRequest> completed = new LinkedBlockingQueue<>();
	private UsbRequest pendingRead;
	private ByteBuffer pendingBuffer;
	private int sent;
	private int pauseAt = Integer.MAX_VALUE;
	private int stopAt = Integer.MAX_VALUE;
	private boolean disconnected;

	/** protocols: the protocol array of packet 253, as 'A'/'D' and a little-endian number each. */
	public GarminWatch(int unitId, int productId, int softwareVersion, String description, byte[] protocols) {
		this.unitId = unitId;
		this.garmin = new GarminRecords(productId, softwareVersion, description, protocols);
	}

	/** The records (type, data, type, data, ...) the watch sends for a transfer command. */
	public GarminWatch records(int command, Object... typesAndData) {
		garmin.add(command, typesAndData);
		return this;
	}

	/** Puts the watch on the bus; permitted is the user's answer to the access request. */
	public UsbDevice attach(Context context, boolean permitted) {
		UsbInterface usbInterface = new UsbInterface(0, 0, "Garmin", 0xFF, 0xFF, 0xFF);
		usbInterface.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
				new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x03, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, "Garmin", 0, 0);
		configuration.setInterfaces(new Parcelable[] {usbInterface});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x091E, 3, 0, 0, 0, "Garmin", "Watch", "1.0",
				new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return String.valueOf(unitId);
					}
				});
		ShadowUsbManager manager = Shadow.extract(context.getSystemService(UsbManager.class));
		manager.addOrUpdateUsbDevice(device, permitted);
		attached = this;
		return device;
	}

	/** After that many packets the watch waits until resume. */
	public synchronized void pauseAfter(int packets) {
		pauseAt = packets;
	}

	public synchronized boolean isPaused() {
		return sent >= pauseAt;
	}

	public synchronized void resume() {
		pauseAt = Integer.MAX_VALUE;
		deliver();
	}

	/** After that many packets the watch leaves the bus. */
	public synchronized void stopAnsweringAfter(int packets) {
		stopAt = packets;
	}

	private static byte[] packet(int type, byte[] data) {
		return ByteBuffer.allocate(12 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) 0x14).put(new byte[3]).putShort((short) type).putShort((short) 0).putInt(data.length).put(data).array();
	}

	/** The data of each packet of that type the host sent. */
	public synchronized List<byte[]> received(int type) {
		List<byte[]> list = new ArrayList<>();
		for (Object[] packet : received) {
			if ((Integer) packet[0] == type) {
				list.add((byte[]) packet[1]);
			}
		}
		return list;
	}

	/** A frame from the host: 12-byte header, then its data. */
	private void receive(ByteBuffer frame) {
		frame.order(ByteOrder.LITTLE_ENDIAN);
		int type = frame.getShort(4);
		byte[] data = new byte[frame.getInt(8)];
		frame.position(12);
		frame.get(data);
		received.add(new Object[] {type, data});
		if (type == 5) {
			outgoing.add(packet(6, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(unitId).array()));
		} else {
			for (Object[] packet : garmin.answer(type, type == 10 ? frame.getShort(12) : 0)) {
				outgoing.add(packet((Integer) packet[0], (byte[]) packet[1]));
			}
		}
	}

	synchronized void queue(UsbRequest request, UsbEndpoint endpoint, ByteBuffer buffer, int length) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			receive(ByteBuffer.wrap(buffer.array(), 0, length).slice());
			completed.add(request);
		} else if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
			pendingRead = request;
			pendingBuffer = buffer;
		}
		deliver();
	}

	private void deliver() {
		if (pendingRead != null && !outgoing.isEmpty() && sent < pauseAt && sent < stopAt) {
			((Buffer) pendingBuffer).clear();
			pendingBuffer.put(outgoing.remove());
			completed.add(pendingRead);
			pendingRead = null;
			sent++;
		}
		if (sent >= stopAt) {
			disconnected = true;
		}
	}

	/** A completed request, or null once the watch has left the bus or the connection is closed. */
	UsbRequest requestWait() {
		try {
			while (true) {
				UsbRequest request = completed.poll(20, TimeUnit.MILLISECONDS);
				if (request != null) {
					return request;
				}
				synchronized (this) {
					if (disconnected) {
						return null;
					}
				}
			}
		} catch (InterruptedException e) {
			return null;
		}
	}

	synchronized void close() {
		disconnected = true;
	}
}
