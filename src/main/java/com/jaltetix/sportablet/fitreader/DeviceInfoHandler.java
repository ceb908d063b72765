/*
 * Copies the serial number and product code from each file-id message into the owning device's
 * record. A missing field becomes 0, and each later message overwrites the values of earlier ones.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;

final class DeviceInfoHandler implements FileIdMesgListener
{
	final private FitDevice owner;

	DeviceInfoHandler(FitDevice owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onMesg(FileIdMesg mesg)
	{
		Long serialNumber;
		serialNumber = mesg.getFieldLongValue(FileIdMesg.SerialNumberFieldNum);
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
		owner.device.unitId = sn;
		Integer productCode;
		productCode = mesg.getFieldIntegerValue(FileIdMesg.ProductFieldNum);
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
		// FitDevice looks this code up in its product-name table, so a missing code is shown as
		// "?0".
		owner.device.productId = pc;
	}
}
