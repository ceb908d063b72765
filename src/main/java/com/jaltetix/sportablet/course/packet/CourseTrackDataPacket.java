/*
 * Wraps one track position record's bytes in a Frame with id 1065 and a matching payload length,
 * for sending.
 */
package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;
import com.jaltetix.packet.record.PositionRecordSignal;

public final class CourseTrackDataPacket extends Frame
{
	public CourseTrackDataPacket(PositionRecordSignal signal)
	{
		super((byte) 20, (short) 1065, signal.data.length);
		this.setPayload(signal.data);
	}

}
