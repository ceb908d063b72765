package com.jaltetix.packet;

import static org.junit.Assert.assertEquals;

import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.packet.value.RecordTypes;

import org.junit.Test;

public class RecordTypeTableTest {
	/** A protocol array (type 253) as the watch sends it: tag letter, then the number as a little-endian short. */
	private static RecordTypes read(Object... entries) {
		// Each letter–number pair takes three bytes: the letter, then the number's two bytes.
		byte[] data = new byte[entries.length / 2 * 3];
		for (int i = 0; i < entries.length; i += 2) {
			data[i / 2 * 3] = (byte) ((String) entries[i]).charAt(0);
			ByteUtils.writeShort(data, i / 2 * 3 + 1, (short) (int) (Integer) entries[i + 1]);
		}
		// The packet is created only for its effect on RecordTypeTable, whose courseRecords the
		// helper returns.
		Packet.create((short) 253, data);
		return RecordTypeTable.courseRecords;
	}

	private static void product(int productId) {
		// Low byte first: 484 becomes 0xE4, then 0x01.
		Packet.create((short) 255, new byte[] {(byte) productId, (byte) (productId >> 8), 10, 1, 'F', 'R', 0});
	}

	private static void assertTypes(RecordTypes t, int run, int lap, int trackHeader, int track, int... course) {
		assertEquals(run, t.runRecordType);
		assertEquals(lap, t.lapRecordType);
		assertEquals(trackHeader, t.trackHeaderRecordType);
		assertEquals(track, t.trackRecordType);
		// Only the course type is checked unless all five course values are given.
		assertEquals(course[0], t.courseType);
		if (course.length > 1) {
			assertEquals(course[1], t.courseNameType);
			assertEquals(course[2], t.courseTrackType);
			assertEquals(course[3], t.courseLapType);
			assertEquals(course[4], t.courseDistanceType);
		}
	}

	@Test
	public void readsRunAndCourseTypesFromTheProtocolArray() {
		// track points 1018 are read as 304
		assertTypes(read("P", 0, "L", 1, "A", 1000, "D", 1009, "A", 906, "D", 1015, "A", 302, "D", 311, "D", 1018,
				"A", 1006, "D", 1006, "A", 1007, "D", 1007, "A", 1012, "D", 311, "D", 304, "A", 1008, "D", 1012),
				1009, 1015, 311, 304, 1006, 1007, 311, 304, 1012);
	}

	@Test
	public void defaultsKnownModelsAndReadsTrackOnlyDevices() {
		// The product is sent before the protocol array because it decides the defaults.
		product(484);
		assertTypes(read("P", 0, "A", 301, "D", 310, "D", 301), 1009, 1015, 311, 304, 0);
		// An unlisted product id gets no default run types.
		product(999);
		// no run protocol: the run types stay 0, which picks the track-only download
		assertTypes(read("P", 0, "A", 301, "D", 310, "D", 301), 0, 0, 310, 301, 0);
		// a course protocol without its lap type disables course upload
		assertTypes(read("A", 1000, "D", 1010, "A", 906, "D", 1001, "A", 302, "D", 311, "D", 303, "A", 1006, "D", 1006),
				1010, 1001, 311, 303, -1);
	}
}
