/*
 * Collects the course laps the device sends after command 562, one CourseLap per packet of type
 * 1062; any other type is logged and dropped. ListWorkflow decides when the list has ended, and
 * execute then publishes the list as CourseData.courseLaps.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.sportablet.course.data.CourseLap;

import java.util.LinkedList;

public final class CourseLapsWorkflow extends ListWorkflow
{
	private LinkedList	laps;
	/**
	 * Always equals laps.size(); it only feeds the progress messages.
	 */
	private int			count;

	public CourseLapsWorkflow(CourseData data)
	{
		super(data);
		this.laps = new LinkedList();
	}

	@Override
	protected final void handleItem(Packet p)
	{
		if(p.type == 1062)
		{
			CourseLap lap = (CourseLap)p;
			this.laps.add(lap);
			this.count++;
			this.report("receiving course lap " + count);
			AppLog.debug("receiving course lap; course: " + lap.courseIndex + " lap: " + lap.lapIndex);
		}
		else
			AppLog.warn("unexpected packet in CourseLaps Workflow");
	}

	@Override
	protected final void execute()
	{
		this.report("" + this.count + " course laps found");
		((CourseData)this.context).courseLaps = this.laps;
	}


	@Override
	protected final Frame createListRequest()
	{
		this.report("requesting courses laps");
		return new ShortCommand((short) 562);
	}
}
