/*
 * Parses a two-byte count. A length other than 2 is only logged, and an array shorter than 2 bytes
 * still throws when the bytes are read.
 */
package com.jaltetix.packet.record;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;

public final class PidRecord extends Packet {

	public short count;
	
	public PidRecord(short type, byte[] data) {
		super(type, data);
		
		int len = data.length;
		if(len != 2) {
			AppLog.debug("PidRecords, expected 2 bytes, found " + len);
		}
		
		// TODO use unsigned short....
		count = ByteUtils.toShort(data[0], data[1]);
	}
}
