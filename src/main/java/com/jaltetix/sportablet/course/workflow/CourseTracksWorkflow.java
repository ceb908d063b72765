/*
 * Rebuilds the device's tracks from the stream sent after command 564. A type-1064 header starts a
 * new Track, and each type-1065 record is appended to the current one. A track enters the list
 * only when the next header arrives or execute runs. So execute must flush the last track before
 * it publishes the list and adds every track's point count to CourseData.totalTrackPoints.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.packet.record.PositionRecordSignal;
import com.jaltetix.packet.record.TrackHeaderRecord311;
import com.jaltetix.sportablet.course.Track;

import java.util.Iterator;
import java.util.LinkedList;

public final class CourseTracksWorkflow extends ListWorkflow
{
	private LinkedList	tracks;
	private int			count;
	private Track		currentTrack;

	public CourseTracksWorkflow(CourseData data)
	{
		super(data);
		this.tracks = new LinkedList();
	}

	@Override
	protected final void handleItem(Packet p)
	{
		if(p.type == 1064)	// track hdr
		{
			if(this.currentTrack != null)
				this.tracks.add(this.currentTrack);
			this.currentTrack = new Track();
			this.currentTrack.header = (TrackHeaderRecord311)p;
			this.count++;
			AppLog.debug("Track hdr" + this.count + ", track index " + this.currentTrack.header.getId());
			// The total is trackCount * 2 + 1, with trackCount taken from CoursesWorkflow. With 3
			// tracks this reports 1 of 7, 2 of 7 and 3 of 7.
			this.reportProgress("receiving track " + this.count, this.count, ((CourseData)this.context).trackCount * 2 + 1);
		}
		else
		if(p.type == 1065)	// track content
			this.currentTrack.points.add((PositionRecordSignal)p);
		else
			AppLog.warn("unexpected packet in CourseTracks Workflow");
	}

	@Override
	protected final void execute()
	{
		this.report("" + this.count + " course tracks found");
		// Without this step the last track received would be lost.
		if(this.currentTrack != null)
			this.tracks.add(this.currentTrack);
		((CourseData)this.context).tracks = this.tracks;
		Track track;
		Iterator i = this.tracks.iterator();
		     
		while(i.hasNext())
		{
			track = (Track)i.next();
			((CourseData)this.context).totalTrackPoints += track.points.size();
		}
	}

	@Override
	protected final Frame createListRequest()
	{
		this.report("requesting courses tracks");
		return new ShortCommand((short) 564);
	}
}
