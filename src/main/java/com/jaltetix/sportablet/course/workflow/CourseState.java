package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.sportablet.transfer.TransferContext;

import java.util.LinkedList;

/**
 * Context holding a course list and course count.
 */
public final class CourseState extends TransferContext
{
	public LinkedList	courses;
	public int			courseCount;
}
