/*
 * Collects the course points the device sends after command 563, one CoursePoint per packet of
 * type 1063; any other type is logged and dropped. Once ListWorkflow sees the list end, execute
 * publishes the list as CourseData.points.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.sportablet.course.data.CoursePoint;

import java.util.LinkedList;

public final class CoursePointsWorkflow extends ListWorkflow
{
	private LinkedList	points;
	/**
	 * Always equals points.size(); it only feeds the progress messages.
	 */
	private int			count;

	public CoursePointsWorkflow(CourseData data)
	{
		super(data);
		this.points = new LinkedList();
	}

	@Override
	protected final void handleItem(Packet p)
	{
		if(p.type == 1063)
		{
			CoursePoint point = (CoursePoint)p;
			this.points.add(point);
			this.count++;
			this.report("receiving course point" + this.count);
			AppLog.debug("receiving course point: " + point.name);
		}
		else
			AppLog.warn("unexpected packet in Courses Workflow");
	}

	@Override
	protected final void execute()
	{
		this.report("" + this.count + " course points found");
		((CourseData)this.context).points = this.points;
	}

	@Override
	protected final Frame createListRequest()
	{
		this.report("requesting course points");
		return new ShortCommand((short) 563);
	}
}
