package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;

/**
 * Frame of id 27 with the 2-byte count of the records that follow.
 */
public final class RecordCountPacket extends Frame
{
	public RecordCountPacket(short count)
	{
		super((byte) 20, (short) 27, 2);
		// count is written as the only payload.
		this.putShort(count);
	}
}
