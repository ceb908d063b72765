/*
 * Collects the course list the device sends after command 561, one CourseInfo per packet of type
 * 1061; any other type is logged and dropped. It also counts in CourseData.trackCount the courses
 * that have a track. Once the list ends, execute publishes the courses as CourseData.courses.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.sportablet.course.data.CourseInfo;

import java.util.LinkedList;

public final class CoursesWorkflow extends ListWorkflow
{
	private LinkedList	courses;
	private int			count;

	public CoursesWorkflow(CourseData data)
	{
		super(data);
		this.courses = new LinkedList();
	}

	@Override
	protected final void handleItem(Packet p)
	{
		if(p.type == 1061)
		{
			CourseInfo course = (CourseInfo)p;
			this.courses.add(course);
			this.count++;
			this.report("receiving course " + this.count);
			AppLog.debug("receiving course " + course.courseIndex + ": " + course.name);
			// trackIndex is a signed short, so 0xffff reads as -1. With three courses where one
			// has no track, trackCount rises by 2, and CourseTracksWorkflow later uses it for
			// progress.
			if(course.trackIndex != -1)	// trackindex is 0xffff for courses without track
				((CourseData)this.context).trackCount++;
		}
		else
			AppLog.warn("unexpected packet in Courses Workflow");
	}

	@Override
	protected final void execute()
	{
		this.report("" + this.count + " courses found");
		((CourseData)this.context).courses = this.courses;
	}


	@Override
	protected final Frame createListRequest()
	{
		this.report("requesting courses");
		return new ShortCommand((short) 561);
	}
}
