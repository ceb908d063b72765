/*
 * Stores the software version as an integer scaled by 100, so 2.5 becomes 250. Once a nonzero
 * value is stored, later software messages leave it unchanged.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.garmin.fit.SoftwareMesg;
import com.garmin.fit.SoftwareMesgListener;

final class SoftwareVersionHandler implements SoftwareMesgListener
{
	final private FitDevice owner;

	SoftwareVersionHandler(FitDevice owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onMesg(SoftwareMesg mesg)
	{
		if (owner.device.softwareVersion == 0)
		{
			AppLog.debug("Software Version: " + mesg.getFieldFloatValue(SoftwareMesg.VersionFieldNum));
			owner.device.softwareVersion = (short) (Math.floor(mesg.getFieldFloatValue(SoftwareMesg.VersionFieldNum) * 100));
		}
	}
}
