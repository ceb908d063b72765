/*
 * Requests the device's course capacities with command 565. When the reply of type 0x42a (1066)
 * arrives, it stores it as CourseData.limits and calls start; packets of any other type are
 * ignored. A packet of that type must be a CourseLimits, or the cast fails.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.sportablet.course.summary.CourseLimits;

public final class CourseLimitsWorkflow extends StatefulWorkflow
{
	public CourseLimitsWorkflow(CourseData data)
	{
		super(data);
	}

	@Override
	public final void handlePacket(Packet p)
	{
		if(p.type == 0x42a)
		{
			((CourseData)this.context).limits = (CourseLimits)p;
			this.start();
		}
	}

	@Override
	public final Frame createRequest()
	{
		this.report("requesting course limits");
		return new ShortCommand((short) 565);
	}
}
