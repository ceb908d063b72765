/*
 * Packet of type 1061 describing a course in a 22-byte payload. The course index is at offset 0,
 * the name field at offset 4 and the track index at offset 20.
 */
package com.jaltetix.sportablet.course.data;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;

public final class CourseInfo extends Packet
{
    public final short	courseIndex;
    public final String	name;
    public final short	trackIndex;

    public CourseInfo(short type, byte[] data)
    {
        super(type, data);
        this.courseIndex= ByteUtils.toShort(data[0], data[1]);
        this.name       = ByteUtils.readCString(data, 4, 20);
        this.trackIndex = ByteUtils.toShort(data[20], data[21]);
    }

    public static CourseInfo create(short courseIndex, String name, short trackIndex)
    {
    	byte[] data = new byte[22];
    	ByteUtils.writeShort(data, 0, courseIndex);
    	int len = name.length();
    	// The name is cut to 16 characters so it ends before the track index at offset 20. Each
    	// char is narrowed to one byte, keeping only its low 8 bits.
    	if(len > 16)
    		len = 16;
    	for(int i = 0; i < len; i++)
    		data[4 + i] = (byte) name.charAt(i);
    	ByteUtils.writeShort(data, 20, trackIndex);
    	return new CourseInfo((short)1061,  data);
    }

}
