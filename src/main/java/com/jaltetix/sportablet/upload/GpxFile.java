/*
 * Holds a gzip-compressed activity payload and writes it out decompressed under a ".gpx" file
 * name. parse stores the given array as is, without copying or checking it, and writeXml later
 * inflates it, so parse must run before writeXml.
 */
package com.jaltetix.sportablet.upload;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import com.jaltetix.sportablet.e.garmin.ActivityParser;
import com.jaltetix.sportablet.workout.Workout;

public final class GpxFile extends Workout implements ActivityParser, Exporter{

	byte [] data;
	
	@Override
	public File resolveFile(File dir)
	{	
		return new File(dir, getFileStamp() + ".gpx");
	}
	
	@Override
	public void writeXml(Context ctx, OutputStream os) throws IOException 
	{
		ByteArrayInputStream bis = null;
		GZIPInputStream gzipInput = null;
		try
		{
			bis = new ByteArrayInputStream(data);
			gzipInput = new GZIPInputStream(bis);
			// Copies 16 KiB at a time; read returns -1 at the end of the stream, which the n<=0
			// test catches.
			byte[] bytes = new byte[16384];  
			while (true)
			{
				int n = gzipInput.read(bytes);
				if (n<=0) 
					return;
				os.write(bytes, 0, n);
			}
		} finally 
		{
			if (gzipInput != null)
				gzipInput.close();
		}	
	}

	@Override
	public void parse(byte[] data) 
	{
		this.data = data;
	}
}
