/*
 * Wraps a track header record's bytes in a Frame with id 1064 and a matching payload length, for
 * sending.
 */
package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;
import com.jaltetix.packet.record.TrackHeaderRecord311;

public final class CourseTrackHeaderPacket extends Frame
{
	public CourseTrackHeaderPacket(TrackHeaderRecord311 hdr)
	{
		super((byte) 20, (short) 1064, hdr.data.length);
		this.setPayload(hdr.data);
	}
}
