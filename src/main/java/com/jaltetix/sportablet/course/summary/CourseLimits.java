package com.jaltetix.sportablet.course.summary;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;

/**
 * Four 32-bit ints read from the first 16 bytes; data shorter than 16 bytes throws.
 */
public final class CourseLimits extends Packet
{
	public int	totalTime;
	public int	totalDistance;
	public int	maxSpeed;
	public int	calories;

	public CourseLimits(short type, byte[] data)
	{
		super(type, data);
		totalTime 		= ByteUtils.toInt(data[0], data[1], data[2], data[3]);
		totalDistance 	= ByteUtils.toInt(data[4], data[5], data[6], data[7]);
		maxSpeed 		= ByteUtils.toInt(data[8], data[9], data[10], data[11]);
		calories 		= ByteUtils.toInt(data[12], data[13], data[14], data[15]);
	}
}
