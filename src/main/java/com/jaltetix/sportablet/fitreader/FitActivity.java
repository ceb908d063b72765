/*
 * Loads a FIT activity in two stages. The path constructor decodes only file-id and session
 * messages to fill the summary (start time, totals, averages, sport code), then keeps a
 * gzip-compressed copy of the whole file, which getData returns. parse takes bytes in that
 * compressed form and decodes every record message through RecordCollector. It then builds
 * parallel position, altitude, time, distance, speed, pace, cadence, heart-rate and power series
 * from the collected columns, undersamples them and computes statistics.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.series.AltitudeSeries;
import com.jaltetix.sportablet.series.CadenceSeries;
import com.jaltetix.sportablet.series.DistanceSeries;
import com.jaltetix.sportablet.series.HeartRateSeries;
import com.jaltetix.sportablet.series.LatitudeSeries;
import com.jaltetix.sportablet.series.LongitudeSeries;
import com.jaltetix.sportablet.series.PaceSeries;
import com.jaltetix.sportablet.series.PowerSeries;
import com.jaltetix.sportablet.series.SpeedSeries;
import com.jaltetix.sportablet.series.TimeSeries;
import com.jaltetix.sportablet.series.WeightedAverage;
import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class FitActivity extends ActivityFile
{
	/**
	 * Holds the gzip-compressed file bytes set by the path constructor; parse gunzips its input,
	 * so it expects this same form.
	 */
	private byte[] data;
	/**
	 * Starts as INVALID. SessionHandler sets it from the first session and changes it to ALL when
	 * a later session's sport differs.
	 */
	com.garmin.fit.Sport sportType;
	/**
	 * Per-session average cadence and heart rate, each fed by SessionHandler with the session
	 * timer time as weight; only the path constructor creates them.
	 */
	WeightedAverage cadenceStats, heartRateStats;

	/**
	 * A shared table from FIT sport to the integer code passed to setSport, built on first use.
	 */
	private static Map sportCodes = null;
	private MesgBroadcaster decoder;

	public FitActivity()
	{
	}

	/**
	 * Only RecordCollector listens here, so per-record samples are read but session summaries are
	 * not.
	 */
	@Override
	public final void parse(byte[] raw) throws IOException
	{
		decoder = new MesgBroadcaster();
		RecordCollector recs = new RecordCollector(this);
		decoder.addListener(recs);

		GZIPInputStream ir = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			ir = new GZIPInputStream(bais);
			decoder.run(ir);
		}
		finally
		{
			if (ir != null)
			{
				ir.close();
			}
		}
		// Turns the collected lists into arrays. It must run after decoding and before the series
		// below are built, because they read those arrays.
		recs.finish();

		// All series are built with the same sport.
		int sport = getSport();
		final LatitudeSeries rawLats = new LatitudeSeries(recs.latitudes, sport);
		final LongitudeSeries rawLons = new LongitudeSeries(recs.longitudes, sport);
		final AltitudeSeries rawAlts = new AltitudeSeries(recs.altitudes, sport);
		final TimeSeries times = new TimeSeries(recs.elapsedTimes, sport);
		final DistanceSeries distances = new DistanceSeries(recs.distances, sport);
		final CadenceSeries cadences = new CadenceSeries(recs.cadences, sport);
		final HeartRateSeries heartRates = new HeartRateSeries(recs.heartRates, sport);
		final PowerSeries powers = new PowerSeries(recs.powers, sport);
		final SpeedSeries fitSpeeds;
		// RecordCollector leaves speeds null unless at least one record carried a speed field.
		if (recs.speeds != null)
		{
			fitSpeeds = new SpeedSeries(recs.speeds, sport);
		}
		else
		{
			// no speed recorded by the device: derive it from distance and time
			fitSpeeds = new SpeedSeries(distances, times, sport);
		}
		// Pace is derived from whichever speed series was chosen above, so it has to be built
		// after speed.
		final PaceSeries computedPaces = new PaceSeries(fitSpeeds, sport); 
		addSeries(rawLats);
		addSeries(rawLons);
		addSeries(rawAlts);
		addSeries(times);
		addSeries(distances);
		addSeries(fitSpeeds);
		addSeries(computedPaces);
		addSeries(cadences);
		addSeries(heartRates);
		addSeries(powers);
		undersampleSeries();
		computeStats();
	}

	@Override
	public final byte[] getData() { return data; }

	/**
	 * Sessions are summed, so a file with several sessions yields total distance, duration and
	 * energy across all of them.
	 */
	public FitActivity(String path) throws IOException
	{
		BufferedInputStream is0 = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(path);
			is0 = new BufferedInputStream(fis);
			{
				// Device files may be read while their header's data size is not yet valid.
				Decode decode = new Decode();
				decode.setInvalidFileDataSize(true);
				cadenceStats = new WeightedAverage();
				heartRateStats = new WeightedAverage();
				sportType = com.garmin.fit.Sport.INVALID;
				decoder = new MesgBroadcaster(decode);
				FileIdHandler fileIdHandler = new FileIdHandler(this);
				SessionHandler sessionHandler = new SessionHandler(this);
				decoder.addListener(fileIdHandler);
				decoder.addListener(sessionHandler);
				decoder.run(is0);
				dataType = 2;
				avgHeartRate = heartRateStats.getAverage();
				avgCadence = cadenceStats.getAverage();
				// The sport table is built once, on first use, and shared by all instances.
				if (sportCodes == null)
				{
					sportCodes = new HashMap();
					sportCodes.put(com.garmin.fit.Sport.GENERIC, 3);
					sportCodes.put(com.garmin.fit.Sport.RUNNING, 0);
					sportCodes.put(com.garmin.fit.Sport.CYCLING, 1);
					sportCodes.put(com.garmin.fit.Sport.TRANSITION, 4);
					sportCodes.put(com.garmin.fit.Sport.FITNESS_EQUIPMENT, 5);
					sportCodes.put(com.garmin.fit.Sport.SWIMMING, 6);
					sportCodes.put(com.garmin.fit.Sport.BASKETBALL, 7);
					sportCodes.put(com.garmin.fit.Sport.SOCCER, 8);	
					sportCodes.put(com.garmin.fit.Sport.TENNIS, 9);	
					sportCodes.put(com.garmin.fit.Sport.AMERICAN_FOOTBALL, 10);	
					sportCodes.put(com.garmin.fit.Sport.TRAINING, 11);	
					sportCodes.put(com.garmin.fit.Sport.ALL, 12);	
					sportCodes.put(com.garmin.fit.Sport.INVALID, 3);					
				}
				// A sport missing from the table falls back to code 3, the same code used for
				// GENERIC and INVALID; a file that mixes sports maps ALL to 12.
				Integer sc = (Integer) sportCodes.get(sportType);
				setSport(sc == null ? 3 : sc);
			}
			// keep a gzip-compressed copy of the whole original file
			GZIPOutputStream gzos = null;
			FileChannel fc = null;
			try
			{
				fc = fis.getChannel();
				// Decoding has already read through the file on the same descriptor, so the
				// channel is rewound before the whole file is copied from its start.
				fc.position(0);
				int size = (int) fc.size();
				AppLog.debug("pre-compress channel size: " + size);
				ByteBuffer bb = ByteBuffer.allocate(size);
				fc.read(bb);
				data = bb.array();
				ByteArrayOutputStream bais = new ByteArrayOutputStream();
				gzos = new GZIPOutputStream(bais);
				gzos.write(data);
				gzos.finish();
				data = bais.toByteArray();
				AppLog.debug("post-compress data size: " + data.length);
			}
			finally
			{
				if (gzos != null)
				{
					gzos.close();
				}
				if (fc != null)
				{
					fc.close();
				}
			}
		}
		finally
		{
			if (is0 != null)
			{
				is0.close();
			}
			if (fis != null)
			{
				fis.close();
			}
		}
	}
}
