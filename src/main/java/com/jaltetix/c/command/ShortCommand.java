package com.jaltetix.c.command;

import com.jaltetix.packet.Frame;

/**
 * A command frame carrying a two-byte parameter.
 */
public final class ShortCommand extends Frame {
	
	public ShortCommand(short value) {
		// The payload length of 2 matches the single short that putShort writes.
		super((byte) 20, (short) 10, 2);
		putShort(value);
	}
}
