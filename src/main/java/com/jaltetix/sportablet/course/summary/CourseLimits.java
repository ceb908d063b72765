/*
 * Decodes a device reply into four capacity values, each a 4-byte int, at offsets 0, 4, 8 and 12.
 * They are the maximum counts of courses, course laps, course points and track points, which
 * UploadCourseWorkflow checks before adding a course.
 */
package com.jaltetix.sportablet.course.summary;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;

public final class CourseLimits extends Packet
{
	public int	maxCourses;
	public int	maxCourseLaps;
	public int	maxCoursePoints;
	public int	maxTrackPoints;

	public CourseLimits(short type, byte[] data)
	{
		super(type, data);
		maxCourses 		= ByteUtils.toInt(data[0], data[1], data[2], data[3]);
		maxCourseLaps 	= ByteUtils.toInt(data[4], data[5], data[6], data[7]);
		maxCoursePoints = ByteUtils.toInt(data[8], data[9], data[10], data[11]);
		maxTrackPoints 	= ByteUtils.toInt(data[12], data[13], data[14], data[15]);
	}
}
