/*
 * Terminal state that fails the transfer. isDone never returns normally and always throws a
 * WorkflowException carrying the message given at construction.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.sportablet.transfer.TransferState;

public final class FailWorkflow extends TransferState
{
	private String message;
	
	public FailWorkflow(CourseData data, String message)
	{
		super(data);
		this.message = message;
	}

	@Override
	public final boolean isDone() throws WorkflowException
	{
		throw new WorkflowException(this.message);
	}
}
