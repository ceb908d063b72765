// Stand-in for a Garmin ANT-FS watch within reach of the ANT radio (AntInterface, also a
// stand-in): it beacons its client state, links, tells its serial number, pairs (accepting at
// once) and checks the passkey, then serves what it is given: Garmin run records in ANT-FS
// "direct" bursts (older watches), or a directory of FIT activity files through ANT-FS downloads
// (newer ones).
package com.dsi.ant;

import com.jaltetix.sportablet.watch.GarminRecords;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AntFsWatch {
	/** The watch the radio hears when it opens its channel; null: none. */
	public static AntFsWatch inReach;

	final int serial;
	private byte[] passkey = {'k', 'e', 'y', '4', '7', '1', '1', '!'};
	private final GarminRecords garmin;
	private final List<byte[]> files = new ArrayList<>();
	private final List<Integer> fileTimes = new ArrayList<>();
	private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
	private final List<Integer> fileReads = new ArrayList<>();
	private int state; // the client state in the beacon: 0 link, 1 authentication, 2 transport
	private int answers = Integer.MAX_VALUE;
	private int pairings;

	/** protocols: the protocol array of Garmin packet 253, as 'A'/'D' and a little-endian number each. */
	public AntFsWatch(int serial, int productId, int softwareVersion, String description, byte[] protocols) {
		this.serial = serial;
		this.garmin = new GarminRecords(productId, softwareVersion, description, protocols);
	}

	/** The records (type, data, type, data, ...) the watch sends for a transfer command. */
	public AntFsWatch records(int command, Object... typesAndData) {
		garmin.add(command, typesAndData);
		return this;
	}

	/** A FIT activity file in the watch's directory, made at the given time. */
	public synchronized AntFsWatch activity(long millis, byte[] fit) {
		files.add(fit);
		fileTimes.add((int) (millis / 1000 - 631065600)); // seconds since 1989-12-31
		return this;
	}

	/** The passkey the watch gives the host when it pairs. */
	public AntFsWatch passkey(String key) {
		passkey = key.getBytes();
		return this;
	}

	/** The most bytes each download request for a file asked for, in order; 0: the rest of the file. */
	public synchronized List<Integer> getFileReads() {
		return new ArrayList<>(fileReads);
	}

	/** After that many more transmissions from the host the watch is out of reach. */
	public synchronized void stopAnsweringAfter(int transmissions) {
		answers = transmissions;
	}

	/** How often a host has asked to pair. */
	public synchronized int getPairings() {
		return pairings;
	}

	synchronized boolean isInReach() {
		return answers > 0;
	}

	synchronized byte[] beacon() {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) 0x43).put((byte) 0x04).put((byte) state).put((byte) 3).putInt(serial).array();
	}

	/** A transmission from the host; returns the answer burst (whole 8-byte packets), or null. */
	synchronized byte[] receive(byte[] m) {
		answers--;
		if (m[1] == 0x02) {
			state = 1; // linked
		} else if (m[1] == 0x04 && m[2] == 1) {
			return answer(0x84, (byte) 1, (byte) 0, serial, new byte[0]);
		} else if (m[1] == 0x04 && m[2] == 2) {
			pairings++;
			return answer(0x84, (byte) 1, (byte) passkey.length, serial, passkey);
		} else if (m[1] == 0x04 && m[2] == 3) {
			boolean accepted = Arrays.equals(Arrays.copyOfRange(m, 8, m.length), passkey);
			state = accepted ? 2 : 1;
			return answer(0x84, (byte) (accepted ? 1 : 2), (byte) 0, serial, new byte[0]);
		} else if (m[1] == 0x0D) {
			return direct(m);
		} else if (m[1] == 0x09) {
			return download(m);
		}
		return null;
	}

	/**
	 * A Garmin packet from the host: a request queues its answer, and each answer goes out on the
	 * host's next packet (its acknowledgement). With nothing queued the answer is empty, which moves
	 * the host on, except for the acknowledgement of an empty answer.
	 */
	private byte[] direct(byte[] m) {
		ByteBuffer in = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
		int type = in.getShort(8);
		List<Object[]> answer = garmin.answer(type, type == 10 ? in.getShort(12) : 0);
		for (Object[] packet : answer) {
			outgoing.add(packet((Integer) packet[0], (byte[]) packet[1]));
		}
		if (answer.isEmpty() && outgoing.isEmpty() && m[11] == 0 && m[12] == 0) {
			return null;
		}
		byte[] next = outgoing.poll();
		return answer(0x8D, (byte) 0, (byte) 0, 0, next == null ? new byte[0] : next);
	}

	/** A download request: index, offset, CRC seed and most bytes wanted; index 0 is the directory. */
	private byte[] download(byte[] m) {
		ByteBuffer in = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
		int index = in.getShort(2);
		int offset = in.getInt(4);
		int most = in.getInt(12);
		byte[] file = index == 0 ? directory() : files.get(index - 1);
		if (index > 0) {
			fileReads.add(most);
		}
		int length = most > 0 ? Math.min(most, file.length - offset) : file.length - offset;
		ByteBuffer data = ByteBuffer.allocate(12 + length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(offset).putInt(file.length).put(file, offset, length);
		// after the data comes a CRC, which stays 0 here
		return answer(0x89, (byte) 0, (byte) 0, length, Arrays.copyOf(data.array(), data.capacity() + 2));
	}

	/** A 16-byte header, then one 16-byte entry a file: FIT (0x80) activities (subtype 4). */
	private byte[] directory() {
		ByteBuffer d = ByteBuffer.allocate(16 * (files.size() + 1)).order(ByteOrder.LITTLE_ENDIAN);
		d.put((byte) 1).put((byte) 16);
		for (int i = 0; i < files.size(); i++) {
			d.position(16 * (i + 1));
			d.putShort((short) (i + 1)).put((byte) 0x80).put((byte) 4).putShort((short) (i + 1))
					.put((byte) 0).put((byte) 0xA0).putInt(files.get(i).length).putInt(fileTimes.get(i));
		}
		return d.array();
	}

	/** An ANT-FS answer: 0x44, code, two bytes and an int, then the body, padded to whole packets. */
	private static byte[] answer(int code, byte b2, byte b3, int value, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate((8 + body.length + 7) / 8 * 8).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 0x44).put((byte) code).put(b2).put(b3).putInt(value).put(body);
		return b.array();
	}

	/** A Garmin packet as ANT-FS carries it: type and length (16 bits each), then the data. */
	private static byte[] packet(int type, byte[] data) {
		return ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) type).putShort((short) data.length).put(data).array();
	}
}
