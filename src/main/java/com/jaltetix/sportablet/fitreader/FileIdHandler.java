/*
 * Takes the creation time from a file-id message and stores it as the activity's start time in
 * epoch milliseconds; when the time is absent it only logs a warning.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.workout.Formats;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;

import java.util.Date;

final class FileIdHandler implements FileIdMesgListener
{
	final private FitActivity owner;
	
	FileIdHandler(FitActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onMesg(FileIdMesg mesg) 
	{
		AppLog.debug("FileIdMesg");
		Long f = mesg.getFieldLongValue(FileIdMesg.TimeCreatedFieldNum);
		DateTime t = mesg.timestampToDateTime(f);
		if (t != null)
		{
			Date d = t.getDate();
			// SessionHandler sets startTime only while it is still 0, so a value stored here is
			// kept when this message is decoded before any session.
			AppLog.debug("t: " + Formats.formatDate(d) + " - " + Formats.formatTime(d));			owner.startTime = d.getTime();
		}
		else
		{
			AppLog.warn("no timestamp in file");
		}
	}			
}
