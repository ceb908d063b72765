/*
 * Gathers per-record samples while a FIT activity is decoded. Each record message appends one
 * value to each of nine parallel lists, with POSITIVE_INFINITY for any missing field, so index i
 * refers to the same record in every list. finish turns the lists into the public arrays that
 * FitActivity.parse reads. It leaves speeds null when no record had a speed, and rebuilds
 * distances when any record lacked one.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.log.AppLog;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;

import java.util.ArrayList;

final class RecordCollector implements RecordMesgListener
{
	public double[] latitudes;
	public double[] longitudes;
	public double[] altitudes;
	public double[] distances;
	public double[] elapsedTimes;
	public double[] cadences;
	public double[] heartRates;
	public double[] powers;
	public double[] speeds;
	
	private ArrayList latitudeList;
	private ArrayList longitudeList;
	private ArrayList altitudeList;
	private ArrayList distanceList;
	private ArrayList timeList;
	private ArrayList cadenceList;
	private ArrayList heartRateList;
	private ArrayList powerList;
	private ArrayList speedList;
	final private FitActivity owner;
	/**
	 * Set once any record carries a speed; finish publishes speeds only when it is set.
	 */
	private boolean deviceSpeedSeen;
	private long lastTimestamp;
	/**
	 * The millisecond timestamp that elapsed time is measured from. It is -1 until the first
	 * record and then moves forward by each detected pause.
	 */
	private double firstTimestamp;
	/**
	 * Holds the timestamp of the last record, which pause detection compares against; -1 means no
	 * record has been seen yet.
	 */
	private double previousTimestamp;
	private double previousDistance;
	/**
	 * Set once any record lacks a distance; finish then asks the owner to recompute cumulative
	 * distances.
	 */
	private boolean distanceMissing;

	public RecordCollector(FitActivity owner)
	{
		this.owner = owner;
		latitudeList = new ArrayList();
		longitudeList = new ArrayList();
		altitudeList = new ArrayList();
		distanceList = new ArrayList();
		timeList = new ArrayList();
		cadenceList = new ArrayList();
		heartRateList = new ArrayList();
		powerList = new ArrayList();
		speedList = new ArrayList();
		lastTimestamp = -1;
		firstTimestamp = -1;
		previousTimestamp = -1;
		previousDistance = -1;
	}

	/**
	 * A missing value maps to POSITIVE_INFINITY, which keeps an absent reading apart from a real
	 * zero.
	 */
	private static double toDoubleOrInfinity(Float f)
	{
		double d;
		if (f != null)
		{
			d = f.doubleValue();
		}
		else
		{
			d = Double.POSITIVE_INFINITY;
		}
		return d;
	}

	// positions come in semicircles; this yields millionths of a degree
	private static double toDoubleOrInfinity(Integer i)
	{
		double d;
		if (i != null)
		{
			// For example, 11930465 semicircles become about 1000000, which is one degree.
			d = i.doubleValue() / 11.930464711111112;
		}
		else
		{
			d = Double.POSITIVE_INFINITY;
		}
		return d;
	}

	private static double toDoubleOrInfinity(Short v)
	{
		double d;
		if (v != null)
		{
			d = v.doubleValue();
		}
		else
		{
			d = Double.POSITIVE_INFINITY;
		}
		return d;
	}

	/**
	 * Call this once, after decoding ends; until then every public array is null.
	 */
	public final void finish()
	{
		latitudes = util.ArrayUtils.toDoubleArray(latitudeList);
		longitudes = util.ArrayUtils.toDoubleArray(longitudeList);
		altitudes = util.ArrayUtils.toDoubleArray(altitudeList);
		distances = util.ArrayUtils.toDoubleArray(distanceList);
		elapsedTimes = util.ArrayUtils.toDoubleArray(timeList);
		cadences = util.ArrayUtils.toDoubleArray(cadenceList);
		heartRates = util.ArrayUtils.toDoubleArray(heartRateList);
		powers = util.ArrayUtils.toDoubleArray(powerList);
		if (deviceSpeedSeen)
		{
			AppLog.debug("using device speed");
			speeds = util.ArrayUtils.toDoubleArray(speedList);
		}
		// A single record without a distance is enough to trigger the rebuild.
		if (distanceMissing)
		{
			AppLog.debug("distance anomalies detected");
			distances = owner.cumulativeDistances(latitudes, longitudes, distances);
		}
	}
	
	@Override
	public final void onMesg(RecordMesg m)
	{
		Long l;
		l = m.getFieldLongValue(RecordMesg.TimestampFieldNum);
		double timestamp;
		if (l != null)
		{
			// FIT timestamps are in seconds, and times here are kept in milliseconds.
			timestamp = l.doubleValue() * 1000;
		}
		else
		{
			timestamp = Double.POSITIVE_INFINITY;
		}
		// The first record's timestamp becomes the zero point, so that record's elapsed time is 0.
		if (firstTimestamp < 0)
		{
			firstTimestamp = timestamp;
		}
		Float f;
		f = m.getFieldFloatValue(RecordMesg.DistanceFieldNum);
		if (f == null)
		{
			distanceMissing = true;
		}
		
		double distance = toDoubleOrInfinity(f);
		double gap = timestamp - previousTimestamp;
		// an unchanged distance after more than a second is a pause: shift the start so it is not counted
		if ((previousDistance == distance) && (previousDistance != Double.POSITIVE_INFINITY) && (previousDistance != 0) && (previousTimestamp > 0) && (gap > 1000))
		{
			// For example, take records at T, T+1000 and T+6000 ms with distances 100, 110 and
			// 110. The third has a gap of 5000 and the same distance, so firstTimestamp moves to
			// T+5000 and its elapsed time is 1000, the same as the second record.
			firstTimestamp += gap;
			AppLog.debug("gap: " + gap + " ts: " + l);
		}
		
		double time = timestamp - firstTimestamp;
		timeList.add(time);
		distanceList.add(distance);
		previousTimestamp = timestamp;
		previousDistance = distance;		
		
		f = m.getFieldFloatValue(RecordMesg.AltitudeFieldNum);
		double alt = toDoubleOrInfinity(f);
		altitudeList.add(alt);

		Short v;
		v = m.getFieldShortValue(RecordMesg.CadenceFieldNum);
		double cad = toDoubleOrInfinity(v);
		cadenceList.add(cad);

		v = m.getFieldShortValue(RecordMesg.HeartRateFieldNum);
		double hr = toDoubleOrInfinity(v);
		heartRateList.add(hr);

		Integer i;
		i = m.getFieldIntegerValue(RecordMesg.PositionLatFieldNum);
		double lat = toDoubleOrInfinity(i);
		latitudeList.add(lat);

		i = m.getFieldIntegerValue(RecordMesg.PositionLongFieldNum);
		double lon = toDoubleOrInfinity(i);
		longitudeList.add(lon);

		i = m.getFieldIntegerValue(RecordMesg.PowerFieldNum);
		double pow;
		if (i != null)
		{
			pow = i.doubleValue();
		}
		else
		{
			pow = Double.POSITIVE_INFINITY;
		}
		powerList.add(pow);		

		f = m.getFieldFloatValue(RecordMesg.SpeedFieldNum);
		double sp;
		if (f != null)
		{
			deviceSpeedSeen = true; 
		}
		sp = toDoubleOrInfinity(f);		
		speedList.add(sp);
	}
}
