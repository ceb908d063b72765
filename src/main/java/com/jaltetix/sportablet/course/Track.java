/*
 * Groups one track header with its position records, which are kept in arrival order.
 */
package com.jaltetix.sportablet.course;

import com.jaltetix.packet.record.TrackHeaderRecord311;

import java.util.LinkedList;

public final class Track
{
	public TrackHeaderRecord311	header;
	public LinkedList	points;
	
	public Track()
	{
		this.points = new LinkedList();
	}
}
