/*
 * Wraps a CoursePoint's bytes in a Frame with id 1063 and a matching payload length, so the course
 * point can be sent.
 */
package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;
import com.jaltetix.sportablet.course.data.CoursePoint;

public final class CoursePointPacket extends Frame
{
    public CoursePointPacket(CoursePoint coursePoint)
    {
        super((byte) 20, (short) 1063, coursePoint.data.length);
        this.setPayload(coursePoint.data);
    }
}
