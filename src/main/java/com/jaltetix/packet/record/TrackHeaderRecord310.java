/*
 * A track header element whose id comes from a static counter that goes up on every construction,
 * so ids follow creation order across all instances.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Element;

import java.util.Arrays;

public final class TrackHeaderRecord310 extends Packet implements Element {
	
	private static short counter;
	private short id;
	
	public TrackHeaderRecord310(short type, byte[] data) {
		super(type, data);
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
		// The new record takes the next counter value, and the short counter wraps, so id 32767 is
		// followed by -32768.
		TrackHeaderRecord310 next = new TrackHeaderRecord310(type, nd);
		return next;
	}
}
