package com.jaltetix.packet.record;

import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Element;

import java.util.Arrays;

/**
 * Like TrackHeaderRecord310, but with its own separate static counter.
 */
public final class TrackHeaderRecord312 extends Packet implements Element {
	
	private static short counter;
	private short id;
	
	public TrackHeaderRecord312(short type, byte[] data) {
		super(type, data);
		// The counter is not synchronized and wraps after 32767.
		this.id = counter++;
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}

	/**
	 * The id is unrelated to the bytes. It comes from this class's own counter at construction.
	 */
	@Override
	public final short getId() {
		return id;
	}

	@Override
	public final Element getNext() {
		byte[] nd = Arrays.copyOf(data, data.length); // take a deep copy - is it needed?
		// Each call advances the shared counter, so instances created between calls shift the ids.
		TrackHeaderRecord312 next = new TrackHeaderRecord312(type, nd);
		return next;
	}
}
