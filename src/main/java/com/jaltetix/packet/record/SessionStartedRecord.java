/*
 * Reads a four-byte session id from the packet. Any length other than 4 is only logged, and fewer
 * than 4 bytes still throw when the id is read.
 */
package com.jaltetix.packet.record;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;

public final class SessionStartedRecord extends Packet {

	public int sessionId;
	
	public SessionStartedRecord(short type, byte[] data) {
		super(type, data);
		
		int len = data.length;
		if(len != 4) {
			AppLog.debug("SessionStarted, expected 4 bytes, found " + len);
		}
		
		// TODO use unsigned int....
		sessionId = ByteUtils.toInt(data[0], data[1], data[2], data[3]);
	}
}
