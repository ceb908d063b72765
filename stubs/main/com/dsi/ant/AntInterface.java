// Stand-in for com.dsi.ant.AntInterface, Dynastream's legacy ANT Android API (whose other side is
// the ANT Radio Service app; not served). No service is bound: the radio answers every call
// itself, hears the ANT-FS watch in reach (AntFsWatch.inReach) and delivers each message as the
// service does, as a broadcast ANT_RX_MESSAGE_ACTION whose extra ANT_MESSAGE holds [length,
// message id, channel, data...].
package com.dsi.ant;

import android.content.Context;
import android.content.Intent;

import com.dsi.ant.exception.AntInterfaceException;
import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;

import java.util.Timer;
import java.util.TimerTask;

public class AntInterface {
	public interface ServiceListener {
		void onServiceConnected();

		void onServiceDisconnected();
	}

	private static final long PERIOD = 125; // ms: the watch beacons 8 times a second
	private static final int SEARCH_PERIODS = 8; // periods without a beacon before the search times out

	private Context context;
	private AntFsWatch watch;
	private Timer beacons;
	private int missed;

	/**
	 * Always true here; the real class reports whether the ANT Radio Service is installed.
	 */
	public static boolean hasAntSupport(Context context) {
		return true;
	}

	/**
	 * Connects at once on the caller's thread, while the real class binds the service and reports
	 * the connection later through the listener.
	 */
	public boolean initService(Context context, ServiceListener listener) {
		this.context = context;
		listener.onServiceConnected();
		return true;
	}

	public synchronized void releaseService() {
		stopBeacons();
	}

	/**
	 * Does nothing, and isEnabled always answers true; in the real class both calls go to the
	 * service.
	 */
	public void enable() throws AntInterfaceException {
	}

	public boolean isEnabled() throws AntInterfaceException {
		return true;
	}

	public boolean claimInterface() throws AntInterfaceException {
		return true;
	}

	public boolean requestForceClaimInterface(String appName) throws AntInterfaceException {
		return true;
	}

	public boolean releaseInterface() throws AntInterfaceException {
		return true;
	}

	// channel set-up: each call is answered with a response event naming the command it answers

	public synchronized void assignChannel(byte channel, byte type) throws AntInterfaceException {
		event(channel, 0x42, 0);
	}

	public synchronized void ANTUnassignChannel(byte channel) throws AntInterfaceException {
		event(channel, 0x41, 0);
	}

	public synchronized void ANTSetChannelId(byte channel, short device, byte type, byte transmission) throws AntInterfaceException {
		event(channel, 0x51, 0);
	}

	public synchronized void ANTSetChannelPeriod(byte channel, short period) throws AntInterfaceException {
		event(channel, 0x43, 0);
	}

	public synchronized void setTxPower(byte channel, byte power) throws AntInterfaceException {
		event(channel, 0x44, 0);
	}

	public synchronized void configureSearch(byte channel) throws AntInterfaceException {
		event(channel, 0x45, 0);
	}

	public synchronized void configureChannel(byte channel) throws AntInterfaceException {
		event(channel, 0x63, 0);
	}

	public synchronized void setRadioFrequency(byte channel, byte frequency) throws AntInterfaceException {
		event(channel, 0x71, 0);
	}

	/** A raw message [length, id, channel, data...]. */
	public synchronized void ANTTxMessage(byte[] message) throws AntInterfaceException {
		event(message[2], message[1], 0);
	}

	public void boostPower(byte channel) throws AntInterfaceException {
	}

	/** Opens the channel: from now on it hears the beacons of the watch in reach. */
	public synchronized void ANTOpenChannel(final byte channel) throws AntInterfaceException {
		event(channel, 0x4B, 0);
		watch = AntFsWatch.inReach;
		missed = 0;
		beacons = new Timer();
		beacons.schedule(new TimerTask() {
			@Override
			public void run() {
				beacon(channel);
			}
		}, PERIOD, PERIOD);
	}

	public synchronized void ANTCloseChannel(byte channel) throws AntInterfaceException {
		stopBeacons();
		event(channel, 1, 7); // channel closed
	}

	/** Answered with the channel id of the watch heard: device number, device type, transmission type. */
	public synchronized void requestChannelId(byte channel) throws AntInterfaceException {
		int device = watch.serial & 0xFFFF;
		deliver(0x51, channel, (byte) device, (byte) (device >> 8), (byte) 1, (byte) 5);
	}

	public synchronized void ANTSendBroadcastData(byte channel, byte[] data) throws AntInterfaceException {
		transmit(channel, data);
	}

	public synchronized void ANTSendAcknowledgedData(byte channel, byte[] data) throws AntInterfaceException {
		transmit(channel, data);
	}

	/** Answers 0: no bytes are left to send. */
	public synchronized int ANTSendBurstTransfer(byte channel, byte[] data) throws AntRemoteException, AntServiceNotConnectedException {
		transmit(channel, data);
		return 0;
	}

	private synchronized void beacon(byte channel) {
		if (beacons == null) {
			return;
		}
		if (watch != null && watch.isInReach()) {
			missed = 0;
			deliver(0x4E, concat(new byte[] {channel}, watch.beacon()));
		} else if (++missed == SEARCH_PERIODS) {
			stopBeacons();
			event(channel, 1, 1); // search timeout
			event(channel, 1, 7); // channel closed
		}
	}

	/** A transmission to the watch: completed or failed, then the watch's answer as a burst. */
	private void transmit(byte channel, byte[] data) {
		boolean heard = watch != null && watch.isInReach();
		event(channel, 1, heard ? 5 : 6);
		byte[] answer = heard ? watch.receive(data) : null;
		if (answer != null) {
			// a burst: the watch's beacon, then 8 bytes a packet with a sequence number; bit 7 marks the last
			deliver(0x50, concat(new byte[] {channel}, watch.beacon()));
			for (int i = 0; i < answer.length; i += 8) {
				int sequence = (i / 8 % 3 + 1) << 5 | (i + 8 >= answer.length ? 0x80 : 0);
				byte[] packet = new byte[9];
				packet[0] = (byte) (channel | sequence);
				System.arraycopy(answer, i, packet, 1, 8);
				deliver(0x50, packet);
			}
		}
	}

	private void stopBeacons() {
		if (beacons != null) {
			beacons.cancel();
			beacons = null;
		}
	}

	private void event(byte channel, int id, int code) {
		deliver(0x40, channel, (byte) id, (byte) code);
	}

	private void deliver(int id, byte... data) {
		byte[] message = concat(new byte[] {(byte) data.length, (byte) id}, data);
		context.sendBroadcast(new Intent("com.dsi.ant.intent.action.ANT_RX_MESSAGE_ACTION")
				.putExtra("com.dsi.ant.intent.ANT_MESSAGE", message));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
