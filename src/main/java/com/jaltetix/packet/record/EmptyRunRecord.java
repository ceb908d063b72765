/*
 * A Writable packet with no header of its own: length, offset and id always read as zero, while
 * the bytes it was built with, a settable timestamp and a completion flag are kept and handed back
 * by the getters.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Writable;

public final class EmptyRunRecord extends Packet implements Writable {

	private long time;
	private boolean done;
	byte flag;

	public EmptyRunRecord(byte[] data) {
		// The packet type is fixed here, so callers supply only the bytes.
		super((short)990, data);
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}
	
	@Override
	public final void reset() {
		// reset only sets the completion flag, so isComplete stays true from then on; nothing here
		// clears it.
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
		return 0;
	}
	
	@Override
	public final int getOffset() {
		return 0;
	}
	
	@Override
	public final int getId() {
		return 0;
	}

	@Override
	public final byte getType() {
		return flag;
	}

	@Override
	public final long getTime() {
		return time;
	}

}
