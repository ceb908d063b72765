/*
 * Shared context for the upload chain. Each list workflow stores its received list here and
 * CourseLimitsWorkflow stores the limits. CoursesWorkflow counts trackCount and
 * CourseTracksWorkflow sums totalTrackPoints.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.course.summary.CourseLimits;

import java.util.LinkedList;

public final class CourseData extends TransferContext
{
	public LinkedList	courses;
	public LinkedList	courseLaps;
	public LinkedList	tracks;
	public LinkedList	points;
	public CourseLimits	limits;
	public int			totalTrackPoints;
	public int			trackCount;
}
