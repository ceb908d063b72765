/*
 * Listens for file-capabilities messages and records the directory of the activity file type on
 * the owning device; other file types are ignored, and FitDevice defaults the directory when none
 * arrives.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.garmin.fit.File;
import com.garmin.fit.FileCapabilitiesMesg;
import com.garmin.fit.FileCapabilitiesMesgListener;

final class ActivityHandler implements FileCapabilitiesMesgListener
{
	final private FitDevice owner;

	ActivityHandler(FitDevice owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onMesg(FileCapabilitiesMesg msg)
	{
		if (msg.getType() == File.ACTIVITY)
		{
			owner.activityDir = msg.getDirectory();
			AppLog.debug("activity directory defined: " + owner.activityDir);
		}
	}
}
