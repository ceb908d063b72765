package com.jaltetix.packet.record;

import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Element;

import java.util.Arrays;

/**
 * Like CounterRecordA, but with its own separate static counter.
 */
public final class CounterRecordB extends Packet implements Element {
	
	private static short counter;
	private short id;
	
	public CounterRecordB(short type, byte[] data) {
		super(type, data);
		// The counter is not synchronized and wraps after 32767.
		this.id = counter++;
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}

	@Override
	public final short getId() {
		return id;
	}

	@Override
	public final Element getNext() {
		byte[] nd = Arrays.copyOf(data, data.length); // take a deep copy - is it needed?
		CounterRecordB next = new CounterRecordB(type, nd);
		return next;
	}
}
