package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;

/**
 * Frame of id 12 with a 2-byte status value.
 */
public final class TransferCompletePacket extends Frame
{
	public TransferCompletePacket(short status)
	{
		super((byte) 20, (short) 12, 2);
		this.putShort(status);
	}
}
