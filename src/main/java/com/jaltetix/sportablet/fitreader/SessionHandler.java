package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.workout.Formats;
import com.d.a.bf;
import com.d.a.bg;
import com.d.a.j;

import java.util.Date;

/**
 * Adds each session's totals to the owner, so files with more than one session add up.
 */
final class SessionHandler implements bg
{
	final private FitActivity owner;

	SessionHandler(FitActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void a(bf mesg) 
	{
		AppLog.debug("SessionMesg");
		Long f;
		Date d;
		f = mesg.e(2);

		j t;
		t = mesg.a(f);
		// Assumes the session carries a start time; if t is null this throws.
		d = t.b();
		// A start time from the file id message takes precedence.
		if (owner.startTime == 0)
		{
			owner.startTime = d.getTime();
		}
		AppLog.debug("#st: " + Formats.formatDate(d) + " - " + Formats.formatTime(d));

		t = mesg.a();
		d = t.b();
		AppLog.debug("#ts: " + Formats.formatDate(d) + " - " + Formats.formatTime(d));

		Integer v;
		v = mesg.d(3);
		if (v != null)
		{
			owner.hasTrack = true;
		}
		v = mesg.d(22);
		if (v != null)
		{
			owner.hasTrack = true;
		}
		v = mesg.d(23);
		if (v != null)
		{
			owner.hasTrack = true;
		}
		
		Float df;
		df = mesg.f(9);
		if (df != null)
		{
			// The totals are accumulated rather than assigned because a file may hold several
			// sessions.
			owner.distance += (double) df.doubleValue();
		}
		Float timerTime;
		timerTime = mesg.f(8);
		if (timerTime != null)
		{
			owner.duration += (double) timerTime.doubleValue();
		}
		Integer l;
		l = mesg.d(11);
		if (l != null)
		{
			owner.energy += (double) l.doubleValue();
		}
		df = mesg.f(15);
		if (df != null)
		{
			owner.maxSpeed = Math.max(owner.maxSpeed, (double) df.doubleValue());
		}
		Short s;
		s = mesg.c(17);
		if (s != null)
		{
			owner.maxHeartRate = Math.max(owner.maxHeartRate, (double) s.doubleValue());
		}
		// Weighted by timer time, so longer sessions count for more in the average.
		owner.cadenceStats.addSample(mesg.c(18), timerTime);
		owner.heartRateStats.addSample(mesg.c(16), timerTime);
		
		com.d.a.bj sportType = mesg.g();
		// Sessions of different sports combine into ALL.
		if (owner.sportType == com.d.a.bj.INVALID)
		{
			owner.sportType = sportType; 
		}
		else if (owner.sportType != sportType)
		{
			owner.sportType = com.d.a.bj.ALL; 
		}
	}			
}
