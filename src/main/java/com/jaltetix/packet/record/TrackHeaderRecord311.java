package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Element;

import java.util.Arrays;

/**
 * An element whose id is the signed short in its first two bytes.
 */
public final class TrackHeaderRecord311 extends Packet implements Element {
	
	short value;
	
	public TrackHeaderRecord311(short type, byte[] data) {
		super(type, data);
		// The array must be at least 2 bytes long.
		value = ByteUtils.toShort(data[0], data[1]);
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}

	@Override
	public final short getId() {
		return value;
	}

	@Override
	public final Element getNext() {
		byte[] nd = Arrays.copyOf(data, data.length); // take a deep copy - is it needed?
		// the next id goes into the copied bytes, so getBytes and getId agree
		ByteUtils.writeShort(nd, 0, (short) (value+1));
		// Adding 1 to 32767 wraps to -32768 after the short cast.
		TrackHeaderRecord311 next = new TrackHeaderRecord311(type, nd);
		return next;
	}

	/**
	 * For example, fromValue(5) builds a 2-byte record whose getId returns 5.
	 */
	public static TrackHeaderRecord311 fromValue(short cnt) {
		byte[] data = new byte[2];
		ByteUtils.writeShort(data, 0, cnt);
		// Always creates a packet of type 99.
		return new TrackHeaderRecord311((short)99, data);
	}
}
