/*
 * Folds each session message into the activity summary. Distance, timer duration and calories are
 * summed across sessions, while maximum speed and maximum heart rate keep the largest value seen.
 * Average cadence and heart rate are added to weighted averages with the session's timer time as
 * the weight. The first session's sport is kept, and it becomes ALL once a later session
 * disagrees.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.workout.Formats;
import com.garmin.fit.DateTime;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;

import java.util.Date;

final class SessionHandler implements SessionMesgListener
{
	final private FitActivity owner;

	SessionHandler(FitActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onMesg(SessionMesg mesg) 
	{
		AppLog.debug("SessionMesg");
		Long f;
		Date d;
		f = mesg.getFieldLongValue(SessionMesg.StartTimeFieldNum);

		DateTime t;
		t = mesg.timestampToDateTime(f);
		d = t.getDate();
		// Fills startTime only when FileIdHandler has not already set it from the file's creation
		// time.
		if (owner.startTime == 0)
		{
			owner.startTime = d.getTime();
		}
		AppLog.debug("#st: " + Formats.formatDate(d) + " - " + Formats.formatTime(d));

		t = mesg.getTimestamp();
		d = t.getDate();
		AppLog.debug("#ts: " + Formats.formatDate(d) + " - " + Formats.formatTime(d));

		Integer v;
		v = mesg.getFieldIntegerValue(SessionMesg.StartPositionLatFieldNum);
		// Any one of start latitude, total ascent or total descent marks the activity as having a
		// track.
		if (v != null)
		{
			owner.hasTrack = true;
		}
		v = mesg.getFieldIntegerValue(SessionMesg.TotalAscentFieldNum);
		if (v != null)
		{
			owner.hasTrack = true;
		}
		v = mesg.getFieldIntegerValue(SessionMesg.TotalDescentFieldNum);
		if (v != null)
		{
			owner.hasTrack = true;
		}
		
		Float df;
		df = mesg.getFieldFloatValue(SessionMesg.TotalDistanceFieldNum);
		if (df != null)
		{
			owner.distance += df.doubleValue();
		}
		Float timerTime;
		timerTime = mesg.getFieldFloatValue(SessionMesg.TotalTimerTimeFieldNum);
		if (timerTime != null)
		{
			owner.duration += timerTime.doubleValue();
		}
		Integer l;
		l = mesg.getFieldIntegerValue(SessionMesg.TotalCaloriesFieldNum);
		if (l != null)
		{
			owner.energy += l.doubleValue();
		}
		df = mesg.getFieldFloatValue(SessionMesg.MaxSpeedFieldNum);
		if (df != null)
		{
			owner.maxSpeed = Math.max(owner.maxSpeed, df.doubleValue());
		}
		Short s;
		s = mesg.getFieldShortValue(SessionMesg.MaxHeartRateFieldNum);
		if (s != null)
		{
			owner.maxHeartRate = Math.max(owner.maxHeartRate, s.doubleValue());
		}
		owner.cadenceStats.addSample(mesg.getFieldShortValue(SessionMesg.AvgCadenceFieldNum), timerTime);
		owner.heartRateStats.addSample(mesg.getFieldShortValue(SessionMesg.AvgHeartRateFieldNum), timerTime);
		
		com.garmin.fit.Sport sportType = mesg.getSport();
		// For example, a CYCLING session followed by a RUNNING one leaves ALL, and a third session
		// cannot change it back.
		if (owner.sportType == com.garmin.fit.Sport.INVALID)
		{
			owner.sportType = sportType; 
		}
		else if (owner.sportType != sportType)
		{
			owner.sportType = com.garmin.fit.Sport.ALL; 
		}
	}			
}
