package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.d.a.ad;
import com.d.a.ae;

/**
 * Missing fields become 0.
 */
final class DeviceInfoHandler implements ae
{
	final private FitDevice owner;

	DeviceInfoHandler(FitDevice owner)
	{
		this.owner = owner;
	}

	@Override
	public final void a(ad mesg)
	{
		Long serialNumber;
		serialNumber = mesg.e(3);
		long sn;
		if (serialNumber == null)
		{
			sn = 0;
		}
		else
		{
			sn = serialNumber.longValue();
		}
		AppLog.debug("SerialNumber: " + sn);
		// Each device info message overwrites the previous one, so the last message wins.
		owner.device.serialNumber = sn;
		Integer productCode;
		productCode = mesg.d(2);
		int pc;
		if (productCode == null)
		{
			pc = 0;
		}
		else
		{
			pc = productCode.intValue();
		}
		AppLog.debug("Product Code: " + pc);
		owner.device.productCode = pc;
	}
}
