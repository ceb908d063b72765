package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.d.a.aa;
import com.d.a.ab;
import com.d.a.z;

/**
 * Sets the activity directory from a directory message of type ACTIVITY.
 */
final class ActivityHandler implements ab
{
	final private FitDevice owner;

	ActivityHandler(FitDevice owner)
	{
		this.owner = owner;
	}

	@Override
	public final void a(aa msg)
	{
		if (msg.a() == z.ACTIVITY)
		{
			// If no such message exists, FitDevice falls back to "Activities".
			owner.activityDirectory = msg.f();
			AppLog.debug("activity directory defined: " + owner.activityDirectory);
		}
	}
}
