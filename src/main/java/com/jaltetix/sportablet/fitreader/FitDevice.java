/*
 * Reads a FIT device file to describe the unit. The constructor registers three handlers and
 * decodes the stream, so those handlers fill the unit id, product code, software version and
 * activity directory. Only after that does the constructor default the directory to "Activities"
 * and build the display lines: first the product name, or "?" plus the code when the code is
 * unknown, and then the software version.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.e.garmin.DeviceFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FitDevice extends DeviceFile
{
	private static Map productNames = null;
	private com.garmin.fit.MesgBroadcaster decoder = null;

	/**
	 * The path constructor opens the stream; this constructor takes ownership of it and closes it
	 * after decoding.
	 */
	private FitDevice(InputStream is) throws IOException
	{
		SoftwareVersionHandler swh = new SoftwareVersionHandler(this);
		DeviceInfoHandler dih = new DeviceInfoHandler(this);
		ActivityHandler ah = new ActivityHandler(this);
		decoder = new com.garmin.fit.MesgBroadcaster();
		decoder.addListener(dih);
		decoder.addListener(swh);
		decoder.addListener(ah);
		// Decoding runs inside the constructor, so the handlers have filled device fields before
		// the code below reads them; the stream is closed whether or not decoding succeeds.
		try
		{
			decoder.run(is);
		}
		finally
		{
			is.close();
		}
				
		format = "FIT";
		if (this.activityDir == null)
		{
			AppLog.debug("activity directory undefined, trying default");
			this.activityDir = "Activities";
		}
		device.lines = new ArrayList();
		int productCode = device.productId;
		// The product-name table is built once, on first use, and shared by all instances.
		if (productNames == null)
		{
			productNames = new HashMap();
			productNames.put(1, "hrm1");
			productNames.put(2, "axh01");
			productNames.put(3, "axb01");
			productNames.put(4, "axb02");
			productNames.put(5, "hrm2ss");
			productNames.put(6, "dsi_alf02");
			productNames.put(717, "Forerunner 405");
			productNames.put(782, "Forerunner 50");
			productNames.put(988, "Forerunner 60");
			productNames.put(1011, "dsi_alf01");
			productNames.put(1018, "Forerunner 310xt");
			productNames.put(1036, "Edge 500");
			productNames.put(1124, "Forerunner 110");
			productNames.put(1169, "Edge 800");
			productNames.put(1253, "chirp");
			productNames.put(1325, "Edge 200");
			productNames.put(1328, "Forerunner 910xt");
			productNames.put(1341, "alf04");
			productNames.put(1345, "Forerunner 610");
			productNames.put(1436, "Forerunner 70");
			productNames.put(1446, "Forerunner 310xt_4t");
			productNames.put(1461, "amx");
			productNames.put(10007, "sdm4");
			productNames.put(20119, "training_center");
			productNames.put(65534, "Garmin Connect");
		}
		// An unknown code such as 42 produces the line "?42".
		String s = (String) productNames.get(productCode);
		if (s == null)
		{
			s = "?" + device.productId;
		}
		device.lines.add(s);
		AppLog.debug("Product: " + s);
		// Prints the stored integer form of the version, so a reported 2.5 is shown as 250.
		device.lines.add("Software Version: " + device.softwareVersion);
	}

	public FitDevice(String path) throws IOException
	{
		this(new FileInputStream(path));
	}
}
