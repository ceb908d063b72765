/*
 * Parses its header once in the constructor and answers the Writable getters from the stored
 * fields. The timestamp starts at 0 and the completion flag at false, and they change only through
 * setTimestamp and reset.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Writable;

/**
 * Same fields as RunRecord1009, but length, offset and id are 4 bytes each, making a 15-byte
 * header.
 */
public final class RunRecord1010 extends Packet implements Writable {

	int length, offset;
	int id;
	byte type;
	byte flag;
	byte extra;
	
	private long time;
	private boolean done;

	public RunRecord1010(short type, byte[] data) {
		super(type, data);
		// Each four-byte int is signed, so a length or offset whose top byte is 0x80 or above
		// comes out negative.
		length = ByteUtils.toInt(data[0], data[1], data[2], data[3]);
		offset = ByteUtils.toInt(data[4], data[5], data[6], data[7]);
		id =     ByteUtils.toInt(data[8], data[9], data[10], data[11]);
		// this.type is the byte at 12, which is separate from the constructor's type argument
		// passed to Packet.
		this.type =   data[12];
		flag =   data[13];
		extra =  data[14];
	}
	
	@Override
	public final byte[] getBytes() {
		return data;
	}
	
	@Override
	public final void reset() {
		// reset only sets the completion flag, so isComplete reports true from then on.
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
