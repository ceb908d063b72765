/*
 * Wraps a CourseLap's encoded bytes in a Frame with id 1062 and a matching payload length, so the
 * lap can be sent.
 */
package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;
import com.jaltetix.sportablet.course.data.CourseLap;

public final class CourseLapPacket extends Frame
{
    public CourseLapPacket(CourseLap courseLap)
    {
        super((byte) 20, (short) 1062, courseLap.data.length);
        this.setPayload(courseLap.data);
    }
}
