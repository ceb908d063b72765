package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.workout.Formats;
import com.d.a.ad;
import com.d.a.ae;
import com.d.a.j;

import java.util.Date;

/**
 * Takes the activity start time from the file id message.
 */
final class FileIdHandler implements ae
{
	final private FitActivity owner;
	
	FileIdHandler(FitActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public final void a(ad mesg) 
	{
		AppLog.debug("FileIdMesg");
		Long f = mesg.e(4);
		j t = mesg.a(f);
		if (t != null)
		{
			Date d = t.b();
			// This start time can be replaced later only where startTime is still 0, as
			// SessionHandler checks.
			AppLog.debug("t: " + Formats.formatDate(d) + " - " + Formats.formatTime(d));			owner.startTime = d.getTime();
		}
		else
		{
			AppLog.warn("no timestamp in file");
		}
	}			
}
