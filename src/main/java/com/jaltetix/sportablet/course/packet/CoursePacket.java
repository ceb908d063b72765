/*
 * Wraps a CourseInfo's encoded bytes in a Frame with id 1061 and a matching payload length, so the
 * course can be sent.
 */
package com.jaltetix.sportablet.course.packet;

import com.jaltetix.packet.Frame;
import com.jaltetix.sportablet.course.data.CourseInfo;

public final class CoursePacket extends Frame
{
    public CoursePacket(CourseInfo courseInfo)
    {
        super((byte) 20, (short) 1061, courseInfo.data.length);
        this.setPayload(courseInfo.data);
    }
}
