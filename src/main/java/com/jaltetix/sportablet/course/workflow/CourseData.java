package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.course.summary.LapSummary;

import java.util.LinkedList;

public final class CourseData extends TransferContext
{
	public LinkedList	courses;
	public LinkedList	courseLaps;
	public LinkedList	tracks;
	public LinkedList	points;
	public LapSummary	limits;
	public int			totalTrackPoints;
	public int			trackCount;
}
