// Stand-in: what a Garmin watch hands out through the Garmin protocol, shared by the watch
// stand-ins on USB and on ANT: its product record, its protocol array and the records it sends for
// each transfer command.
package com.jaltetix.sportablet.watch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GarminRecords {
	private final byte[] product;
	private final byte[] protocols;
	// the records (type and data each) sent for a transfer command
	private final Map<Integer, List<Object[]>> records = new HashMap<>();

	/** protocols: the protocol array of packet 253, as 'A'/'D' and a little-endian number each. */
	public GarminRecords(int productId, int softwareVersion, String description, byte[] protocols) {
		byte[] text = description.getBytes();
		this.product = ByteBuffer.allocate(5 + text.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) productId).putShort((short) softwareVersion).put(text).array();
		this.protocols = protocols;
	}

	/** The records (type, data, type, data, ...) sent for a transfer command. */
	public void add(int command, Object... typesAndData) {
		List<Object[]> list = records.computeIfAbsent(command, c -> new ArrayList<>());
		for (int i = 0; i < typesAndData.length; i += 2) {
			list.add(new Object[] {typesAndData[i], typesAndData[i + 1]});
		}
	}

	private static byte[] shortData(int value) {
		return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array();
	}

	/**
	 * The packets (type and data each) that answer a request: the product record and the protocol
	 * array for a product request (254), for the course-limits command (565) its single record, and
	 * for another transfer command (10) the count, the records and the end of the transfer; nothing
	 * for others.
	 */
	public List<Object[]> answer(int type, int command) {
		List<Object[]> answer = new ArrayList<>();
		if (type == 254) {
			answer.add(new Object[] {255, product});
			answer.add(new Object[] {253, protocols});
		} else if (type == 10 && command == 565) {
			answer.addAll(records.getOrDefault(command, new ArrayList<>()));
		} else if (type == 10) {
			List<Object[]> list = records.getOrDefault(command, new ArrayList<>());
			answer.add(new Object[] {27, shortData(list.size())});
			answer.addAll(list);
			answer.add(new Object[] {12, shortData(command)});
		}
		return answer;
	}
}
