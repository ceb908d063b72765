/*
 * Wires the course upload chain. Session start and the product query lead to CourseUploadSupport,
 * which either fails with a message or goes on. On success the chain reads the limits, courses,
 * laps, tracks and course points from the device. UploadCourseWorkflow then merges the new course
 * in, and SendCoursesWorkflow runs last.
 */
package com.jaltetix.sportablet.course.workflow;

import android.content.Context;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.transfer.TransferState;

public final class UploadController extends UsbSession
{
	private CourseData state;
	
	public UploadController(Context ctx)
	{
		super(ctx);
		this.workflow = new StartSessionWorkflow(this.state);
		TransferState currWf = new ProductWorkflow(this.state);
		this.workflow.setNext(currWf);

		CourseUploadSupport courseSupport = new CourseUploadSupport(this.state);
		currWf.setNext(courseSupport);
		
		// The order matters. CoursesWorkflow must run before CourseTracksWorkflow, whose progress
		// uses the trackCount it builds. All four lists and the limits must be in CourseData
		// before UploadCourseWorkflow reads them.
		currWf = new CourseLimitsWorkflow(this.state);
		courseSupport.ifTrue = currWf;
		courseSupport.ifFalse = new FailWorkflow(this.state, "device does no support send course");

		TransferState courses = new CoursesWorkflow(this.state);
		currWf.setNext(courses);
		
		TransferState laps = new CourseLapsWorkflow(this.state);
		courses.setNext(laps);
		
		TransferState tracks = new CourseTracksWorkflow(this.state);
		laps.setNext(tracks);
		
		TransferState coursePoints = new CoursePointsWorkflow(this.state);
		tracks.setNext(coursePoints);

		TransferState sync = new UploadCourseWorkflow(this.state);
		coursePoints.setNext(sync);
		
		TransferState send = new SendCoursesWorkflow(this.state);
		sync.setNext(send);		
	}

	@Override
	protected final TransferContext createState()
	{
		this.state = new CourseData();
		return this.state;
	}
}
