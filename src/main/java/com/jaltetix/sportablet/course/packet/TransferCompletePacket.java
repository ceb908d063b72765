package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;

/**
 * Frame of id 12 that ends a transfer, with the 2-byte command it completes.
 */
public final class TransferCompletePacket extends Frame
{
	public TransferCompletePacket(short command)
	{
		super((byte) 20, (short) 12, 2);
		// command is written as the only payload.
		this.putShort(command);
	}
}
