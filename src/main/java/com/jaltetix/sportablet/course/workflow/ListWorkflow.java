/*
 * Base for states that fetch one list from the device. createRequest keeps returning the
 * subclass's list request until a type-27 packet marks the list finished, and returns null from
 * then on. A type-12 packet calls start, and every other packet goes to handleItem for the
 * subclass to collect.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.record.PidRecord;
import com.jaltetix.sportablet.transfer.TransferContext;

import java.io.IOException;

public abstract class ListWorkflow extends StatefulWorkflow
{
	/**
	 * Set by a type-27 packet and never cleared in this class.
	 */
	private boolean finished;
	
	public ListWorkflow(TransferContext data)
	{
		super(data);
	}

	@Override
	public final void handlePacket(Packet p) throws IOException
	{
		if(p.type == 27)
		{
			this.finished = true;
			// Casts to PidRecord; the record count read here is not used.
			short pid = ((PidRecord)p).count;
		}
		else
		if(p.type == 12)
			this.start();
		else
			this.handleItem(p);
	}

	@Override
	public final Frame createRequest()
	{
		if(!this.finished)
			return this.createListRequest();
		else
			return null;
	}
	
	protected abstract void handleItem(Packet p) throws IOException;
	
	protected abstract Frame createListRequest();
}
