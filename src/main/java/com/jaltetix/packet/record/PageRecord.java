/*
 * Reads a four-byte offset from the start of a page and cuts 23-byte slices out of the 24-byte
 * slots that follow it.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;

public final class PageRecord extends Packet {

	public int offset;
	
	public PageRecord(short type, byte[] data) {
		super(type, data);
		offset = ByteUtils.toInt(data[0], data[1], data[2], data[3]);
	}

	public final byte[] slice(int idx) {
		byte[] slicedData = new byte[23];
		// Slot idx starts at 4 + 24*idx, so idx 2 copies bytes 52–74 and the last byte of each
		// slot is left out. Only the array's own bounds limit idx.
		int start = 4 + (24 * idx);

		int sli = 0;
		while(sli < 23) {
			slicedData[sli++] = data[start++];
		}
		return slicedData;
	}
}
