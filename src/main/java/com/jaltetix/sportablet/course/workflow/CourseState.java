package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.sportablet.transfer.TransferContext;

import java.util.LinkedList;

/**
 * Context holding the run list and the count of runs with a track.
 */
public final class CourseState extends TransferContext
{
	public LinkedList	runs;
	public int			trackCount;
}
