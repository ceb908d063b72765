/*
 * Decodes a nine-byte header, made of three shorts for length, offset and id followed by single
 * type, flag and extra bytes. It serves these through Writable together with a timestamp set by
 * the caller and a completion flag.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Writable;

public final class RunRecord1009 extends Packet implements Writable {

	short length, offset;
	short id;
	byte type;
	byte flag;
	byte extra;
	
	private long time;
	private boolean done;

	public RunRecord1009(short type, byte[] data) {
		super(type, data);
		length = ByteUtils.toShort(data[0], data[1]);
		offset = ByteUtils.toShort(data[2], data[3]);
		id =   ByteUtils.toShort(data[4], data[5]);
		// this.type stores byte 6 of the data; the constructor's type argument goes only to
		// Packet.
		this.type =   data[6];
		flag =   data[7];
		extra =  data[8];
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}
	
	@Override
	public final void reset() {
		// reset only marks the record complete, and isComplete stays true afterwards.
		done = true;
	}

	@Override
	public final boolean isComplete() {
		return done;
	}

	@Override
	public final void setTimestamp(long time) {
		this.time = time;		
	}

	/**
	 * The short is widened to int with its sign, so a raw 0xffff reads as -1.
	 */
	@Override
	public final int getLength() {
		return length;
	}
	
	@Override
	public final int getOffset() {
		return offset;
	}
	
	@Override
	public final int getId() {
		return id;
	}

	@Override
	public final byte getType() {
		return type;
	}

	@Override
	public final long getTime() {
		return time;
	}
}
