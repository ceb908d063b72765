/*
 * Turns a TCX file into course data ready to upload. The constructor prepares an empty Track whose
 * header carries trackIndex, and a CourseInfo named after the current time. The parser callbacks
 * then fill the track one point at a time and build a single lap from the totals. Callers read the
 * public track, course and lap fields once parse has run.
 */
package com.jaltetix.sportablet.course;

import com.jaltetix.packet.record.PositionRecordSignal;
import com.jaltetix.packet.record.TrackHeaderRecord311;
import com.jaltetix.sportablet.parser.TcxParser;
import com.jaltetix.sportablet.course.data.CourseInfo;
import com.jaltetix.sportablet.course.data.CourseLap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TcxTrack extends TcxParser
{
	public CourseLap	lap;
	public CourseInfo	course;
	public Track		track;
	private short		courseIndex;
	
	public TcxTrack(String path, short trackIndex, short courseIndex)
	{
		super(path);
		this.courseIndex = courseIndex;
		this.track = new Track();
		TrackHeaderRecord311 hdr = TrackHeaderRecord311.fromValue(trackIndex);
		this.track.header = hdr;
		Date today = new Date();
		// The 14-character time stamp fits within the 16 characters CourseInfo.create keeps, so
		// the name is never cut.
		this.course = CourseInfo.create(courseIndex, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(today), trackIndex);
	}
	
	@Override
	protected final void onTotals(double totalTime, double totalDistance)
	{
		// Seconds become hundredths, so 12.345 s gives Math.round(1234.5) = 1235.
		int cs		= (int)Math.round(totalTime * 100);
		this.lap	= new CourseLap(
					  this.courseIndex, 
					  cs, (float)totalDistance,
					  this.startLatitude, this.startLongitude, this.lastLatitude, this.lastLongitude);
	}

	@Override
    protected final void onTrackpoint(double lat, double lng, double altitude, double accumulatedDistance, double elapsed)
	{
		PositionRecordSignal trackpoint = new PositionRecordSignal(lat, lng, altitude, accumulatedDistance, elapsed);
		this.track.points.add(trackpoint);
	}
}
