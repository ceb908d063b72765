/*
 * Plugs FIT files into ActivityReader. The constructor passes the label "FIT", and readActivity
 * opens the file at the given path as a FitActivity, passing any IOException on to the caller.
 */
package com.jaltetix.sportablet.e.d.fit;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.e.garmin.storage.ActivityReader;

import java.io.IOException;

public final class FitActivityReader extends ActivityReader
{
	public FitActivityReader(TransferContext context)
	{
		super(context, "FIT");
	}

	@Override
	protected final ActivityFile readActivity(String path) throws IOException
	{
		return new FitActivity(path);
	}
}
