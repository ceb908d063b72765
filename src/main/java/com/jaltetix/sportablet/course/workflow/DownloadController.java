/*
 * Wires the download chain: session start, then the product query, then a RunBasedWorkflow branch.
 * When it is true, the chain runs activities, then laps, then a bulk writer; when it is false, a
 * single ActivityWriter runs.
 */
package com.jaltetix.sportablet.course.workflow;

import android.content.Context;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.transfer.TransferState;

public final class DownloadController extends UsbSession
{
	private CourseState state;
	
	public DownloadController(Context ctx)
	{
		super(ctx);
		this.workflow = new StartSessionWorkflow(this.state);
		TransferState currWf = new ProductWorkflow(this.state);
		this.workflow.setNext(currWf);

		RunBasedWorkflow runBasedCourse = new RunBasedWorkflow(this.state);
		currWf.setNext(runBasedCourse);
		
		// currWf is reused here so that ifTrue, set below, gets the head of the activities, laps
		// and bulk writer chain.
		currWf = new ActivitiesWorkflow(this.state);
		TransferState laps = new LapsWorkflow(this.state);
		currWf.setNext(laps);
		laps.setNext(new BulkActivityWriter(this.state));

		runBasedCourse.ifTrue = currWf;
		runBasedCourse.ifFalse = new ActivityWriter(this.state);
	}

	@Override
	protected final TransferContext createState()
	{
		this.state = new CourseState();
		return this.state;
	}
}
