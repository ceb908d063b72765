package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.d.a.bh;
import com.d.a.bi;

/**
 * Keeps only the first version seen, because 0 means unset.
 */
final class SoftwareVersionHandler implements bi
{
	final private FitDevice owner;

	SoftwareVersionHandler(FitDevice owner)
	{
		this.owner = owner;
	}

	@Override
	public final void a(bh mesg)
	{
		if (owner.device.softwareVersion == 0)
		{
			AppLog.debug("Software Version: " + mesg.f(3));
			// Stored as hundredths, for example 3.20 becomes 320.
			owner.device.softwareVersion = (short) (Math.floor(mesg.f(3) * 100));
		}
	}
}
