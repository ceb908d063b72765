package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;

/**
 * Frame of id 27 with a 2-byte mode value.
 */
public final class RecordCountPacket extends Frame
{
	public RecordCountPacket(short mode)
	{
		super((byte) 20, (short) 27, 2);
		this.putShort(mode);
	}
}
