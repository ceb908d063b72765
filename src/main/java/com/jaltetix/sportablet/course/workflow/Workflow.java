package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.transfer.TransferState;

import java.io.IOException;

// Elementary smallest-step workflow. It's stateless.
public abstract class Workflow extends TransferState
{
	public Workflow(TransferContext data)
	{
		super(data);
	}
	
	// Data from the Datalink
	public abstract void handlePacket(Packet p) throws IOException;
	
	// Generate a Packet to be send to the Link
	public abstract Frame createRequest();
	
	/**
	 * Steps are synchronous unless overridden.
	 */
	public boolean isAsync()
	{
		return false;
	}

	public boolean isFinished() throws WorkflowException
	{
		return false;
	}
}
