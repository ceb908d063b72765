/*
 * One entry of a RecordTypeTable: a tag byte and a short value, tied to the table that built it.
 */
package com.jaltetix.packet.record;

final class RecordEntry {
	private RecordEntry(RecordTypeTable rtt, byte type, short value) {
		owner = rtt;
		this.type = type;
		this.value = value;
	}

	/**
	 * The trailing byte is dropped; this constructor only forwards to the private one.
	 */
	RecordEntry(RecordTypeTable rtt, byte type, short value, byte unused) {
		this(rtt, type, value);
	}

	final RecordTypeTable owner;
	byte type;
	short value;
}
