/*
 * Adds a course read from a TCX file on external storage to the lists downloaded from the device.
 * isDone first fails when the course, lap or course point list has already reached its limit; with
 * maxCourses 10 and 10 courses present, the upload stops. It then picks new track and course
 * indexes one above the highest found and parses the file with TcxTrack. Next it checks the total
 * of track points, and finally appends the new track, course and lap to CourseData for the sending
 * step. Each failure is raised as a WorkflowException.
 */
package com.jaltetix.sportablet.course.workflow;

import android.os.Environment;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.transfer.TransferState;
import com.jaltetix.sportablet.course.TcxTrack;
import com.jaltetix.sportablet.course.Track;
import com.jaltetix.sportablet.course.data.CourseInfo;

import java.io.File;
import java.util.Iterator;

public final class UploadCourseWorkflow extends TransferState
{
	private CourseData state;

	public UploadCourseWorkflow(CourseData state)
	{
		super(state);
		this.state = state;
		this.markReady();
	}
	
	/**
	 * Always throws; callers use it to stop isDone when a device limit is reached.
	 */
	private static void failNotEnoughSpace() throws WorkflowException
	{
		throw new WorkflowException("not enough space - please remove course[s] from your watch");
	}

	private static void logDirectory(String parent)
	{
		File f = new File(parent);
		String[] children = f.list();
		AppLog.debug("dir contents: (" + parent + ")");
		if(children != null)
			for(String curr: children)
				AppLog.debug(curr);
	}

	@Override
	public final boolean isDone() throws WorkflowException
	{
		// The limits cap each list: maxCourses the courses, maxCourseLaps the laps,
		// maxCoursePoints the points.
		if
			(
				(this.state.courses.size() >= this.state.limits.maxCourses)
				||
				(this.state.courseLaps.size() >= this.state.limits.maxCourseLaps)
				||
				(this.state.points.size() >= this.state.limits.maxCoursePoints)
			)
				failNotEnoughSpace();

		// Starting at -1 makes the first index 0 when the device has no tracks. With tracks 0, 2
		// and 5, newTrackIndex is 6.
		short maxTrackIndex = -1;
		Iterator iTrack = this.state.tracks.iterator();
		Track currTrack;
		while(iTrack.hasNext())
		{
			currTrack = (Track) iTrack.next();
			if(currTrack.header.getId() > maxTrackIndex)
				maxTrackIndex = currTrack.header.getId();
		}
		// The sum is computed as an int and narrowed back to short when passed to TcxTrack.
		int newTrackIndex = maxTrackIndex + 1;

		// Works the same way as the track index: course indexes 0 and 1 give newCourseIndex 2, and
		// an empty list gives 0.
		short maxCourseIndex = -1;
		Iterator iCourse = this.state.courses.iterator();
		CourseInfo currCourse;
		while(iCourse.hasNext())
		{
			currCourse = (CourseInfo) iCourse.next();
			if(currCourse.courseIndex > maxCourseIndex)
				maxCourseIndex = currCourse.courseIndex;
		}
		int newCourseIndex = maxCourseIndex + 1;
		
		// Fixed input path; the file must exist before the upload step runs.
		// The root of the external storage, /mnt/sdcard/ on the devices this was written for
		String syncPath = new File(Environment.getExternalStorageDirectory(), "track.tcx").getPath();
		File syncFile = new File(syncPath);
		if(!syncFile.exists())
		{
			// Logs the storage root listing before failing, to show which files are there.
			logDirectory(Environment.getExternalStorageDirectory().getPath());
			throw new WorkflowException("can't find " + syncPath);
		}
		else
		{
			TcxTrack trackParser = new TcxTrack(syncPath, (short)newTrackIndex, (short)newCourseIndex);
			if(!trackParser.parse())
				throw new WorkflowException("error processing " + syncPath);
			else
			{
				// maxTrackPoints caps the total track points, including those already on the
				// device.
				if((state.totalTrackPoints + trackParser.track.points.size()) >= this.state.limits.maxTrackPoints)
					failNotEnoughSpace();

				// The three lists grow together, so the lap and track are added alongside the
				// course that refers to them by index.
				state.tracks.add(trackParser.track);
				state.courses.add(trackParser.course);
				state.courseLaps.add(trackParser.lap);
				// Reached only when every check has passed.
				return super.isDone();
			}
		}
	}
}
