/*
 * Decodes a received course point of at least 21 bytes. The name comes from the start, the course
 * index from offsets 12-13, a timestamp int from 16-19 (wrapped in Timestamp) and the point type
 * from byte 20.
 */
package com.jaltetix.sportablet.course.data;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Timestamp;

public final class CoursePoint extends Packet
{
    public final String     name;
    public final short      courseIndex;
    public final Timestamp  time;
    public final byte      	pointType;

    public CoursePoint(short type, byte[] data)
    {
        super(type, data);
        this.name           = ByteUtils.readCString(data, 0, 11);
        this.courseIndex    = ByteUtils.toShort(data[12], data[13]);
        // Bytes 14 and 15 are skipped.
        int timestamp       = ByteUtils.toInt(data[16], data[17], data[18], data[19]);
        this.time           = new Timestamp(timestamp);
        this.pointType      = data[20];
    }
}
