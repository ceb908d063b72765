/*
 * Reads a GPX track into per-point arrays of coordinates, elevation, relative time, running
 * distance and heart rate, then turns them into the activity's data series. The file constructor
 * parses the file once to fill distance, duration, title and start time. It then rereads the whole
 * file and keeps a gzip copy as rawData, which getData returns for storage. parse(byte[]) takes
 * such a gzip copy, parses it again through the same parseStream path and builds the series from
 * the arrays. Track segments after the first are joined by removing the time between them.
 */
package com.jaltetix.sportablet.e.gpx;

import util.ArrayUtils;
import util.XmlCursor;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.value.Timestamp;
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
import com.jaltetix.sportablet.transfer.AbortException;
import com.jaltetix.sportablet.workout.Formats;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class GpxTrackReader extends ActivityFile {
    /**
     * Shared UTC formats for GPX timestamps, chosen per value by whether it has a fractional
     * second.
     */
    private static DateFormat dateFormat;
    private static DateFormat preciseDateFormat;
    private static String[] trackpointFields;
    /**
     * Previous point in millionths of a degree; parseTrackpoints sets both to infinity before the
     * first point.
     */
    private double lastLatitude;
    private double lastLongitude;
    private ArrayList latitudeList;
    private ArrayList longitudeList;

    /**
     * Gzip-compressed copy of the whole source file after the constructor runs, in the form parse
     * expects to receive.
     */
    private byte[] rawData;
    private ArrayList elevationList;
    private ArrayList timeList;
    private ArrayList distanceList;
    private ArrayList cadenceList;
    private ArrayList heartRateList;
    private ArrayList powerList;
    private double totalDistance;
    private double lastTime;
    /**
     * Absolute timestamp in ms that relative times are measured from; -1 until the first timed
     * point.
     */
    private double timeOrigin;
    /**
     * Set after each segment and cleared only by the next point that has a time, so until then
     * distance is not summed.
     */
    private boolean gapPending;
    private XmlCursor xmlParser;
    private double[] latitudes;
    private double[] longitudes;
    private double[] elevations;
    private double[] times;
    private double[] distances;
    private double[] cadences;
    private double[] heartRates;
    private double[] powers;
    
    public GpxTrackReader() {
    }

    /**
     * The file is read twice: once through a buffered stream for parsing and once whole through
     * its channel for the stored copy.
     */
    public GpxTrackReader(String filepath) throws AbortException, IOException, ParseException, XmlPullParserException {
    	dataType = 3;
    	distance = 0;
    	duration = 0;
    	hasTrack = true;
    	setSport(13);
        
        FileChannel fc = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        
		try {
	        fis = new FileInputStream(filepath);
	        bis = new BufferedInputStream(fis);
			parseStream(bis);

            GZIPOutputStream fz = null;
			try {
				// The channel shares the FileInputStream's position, which parsing through the
				// buffered stream has moved, so it is reset to 0 to read the file from its start.
				fc = fis.getChannel();
				fc.position(0);
				int size = (int) fc.size();
				
				AppLog.debug("pre-compress channel size: " + size);

				ByteBuffer bb = ByteBuffer.allocate(size);
	            fc.read(bb);

	            rawData = bb.array();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            // finish writes the gzip trailer, so bos holds a complete stream before it is
	            // copied out.
	            fz = new GZIPOutputStream(bos);
	            fz.write(rawData);
	            fz.finish();
	            
	            rawData = bos.toByteArray();
	            AppLog.debug("post-compress data size: " + rawData.length);
			} finally {
				if (fz != null)
					fz.close();
				
				if (fc != null)
					fc.close();
			}			
		} finally {
			if (bis != null)
				bis.close();
			
			if (fis != null)
				fis.close();
		}
    }

    private void parseStream(InputStream inputStream) throws AbortException, IOException, ParseException, XmlPullParserException {
    	// The lists are rebuilt on every parse, so a reparse does not append to earlier points.
    	this.latitudeList = new ArrayList();
    	this.longitudeList = new ArrayList();
    	this.elevationList = new ArrayList();
    	this.distanceList = new ArrayList();
    	this.timeList = new ArrayList();
    	this.cadenceList = new ArrayList();
    	this.heartRateList = new ArrayList();
    	this.powerList = new ArrayList();
    	
		this.xmlParser = new XmlCursor(inputStream);
        
        parseTrackpoints();

        this.latitudes = ArrayUtils.toDoubleArray(this.latitudeList);
        this.longitudes = ArrayUtils.toDoubleArray(this.longitudeList);
        this.elevations = ArrayUtils.toDoubleArray(this.elevationList);
        this.times = ArrayUtils.toDoubleArray(this.timeList);
        this.cadences = ArrayUtils.toDoubleArray(this.cadenceList);
        this.heartRates = ArrayUtils.toDoubleArray(this.heartRateList);
        this.powers = ArrayUtils.toDoubleArray(this.powerList);
        
        this.distances = ArrayUtils.toDoubleArray(this.distanceList);
        // With at least one point, distance is the last running total and duration the last
        // relative time in seconds; for example, a last time of 5400000 ms gives 5400.
        if(this.distances.length > 0) {
        	this.distance = this.distances[this.distances.length - 1];
        	this.duration = this.times[this.times.length-1] / 1000.0;
        	this.hasTrack = true;
        }

        // A track with no timestamps falls back to the current time as its start.
        if (startTime == 0L)
        	startTime = Timestamp.now().getMillis();

        // The cursor is only needed while parsing and is released here.
        this.xmlParser = null;
    }

    private void parseTrackpoints() throws AbortException, IOException, ParseException, XmlPullParserException  {
        double totalAscent = 0;
        // Running state is reset for each parse; timeOrigin and lastTime use -1 to mean not yet
        // set.
        timeOrigin = -1;
        totalDistance = 0;
        lastTime = -1;
        lastLatitude = Double.POSITIVE_INFINITY;
        lastLongitude = Double.POSITIVE_INFINITY;

		try {
	        // A document with no trk element aborts the read, whatever the cursor threw.
	        xmlParser.findElement("trk");
		} catch (Exception e) {
			throw new AbortException();
		}

        // The track's name names the activity only while it has no title of its own.
        if (xmlParser.nextIs("name") && title == null)
        	title = xmlParser.getText();

        // Each trkseg is one segment; gapPending is set after it, so the next segment's first
        // point neither adds distance across the break nor keeps the paused time.
        while (xmlParser.nextElement("trkseg")) {
			while (xmlParser.within("trkseg").findElement("trkpt")) {
				// Coordinates are stored in millionths of a degree: a lat of 45.5 becomes
				// 45500000.
				double lat = Double.parseDouble(xmlParser.getAttribute("lat")) * 1000000;
				double lon = Double.parseDouble(xmlParser.getAttribute("lon")) * 1000000;
				
				if (!gapPending) {  // Don't trust the distance in case of a gap
					// Any infinite result is left out of the running total.
					double dist = greatCircleDistance(lat, lon, lastLatitude, lastLongitude);
					if (dist != Double.POSITIVE_INFINITY)
						this.totalDistance += dist;
				}

 				lastLatitude = lat;
				lastLongitude = lon;
				
				// Infinity marks an elevation or heart rate the point does not carry; a point
				// without a time keeps 0.
				double elevation = Double.POSITIVE_INFINITY;
				double heartRate = Double.POSITIVE_INFINITY;
				double time = 0;
				// Loops over the child elements named in trackpointFields within this trkpt.
				while (xmlParser.within("trkpt").findAnyElement(trackpointFields)) {
					String name = xmlParser.getName();
					
					if (name.equals("ele")) {
						elevation = Double.parseDouble(xmlParser.getText());
						continue;
					}
					
					if (name.equals("hr")) {
						heartRate = Double.parseDouble(xmlParser.getText());
						continue;
					}
					
					if (name.equals("time")) {
		                String timeText = xmlParser.getText();
		                // Times with a fractional part use the format with milliseconds, the fraction
		                // padded or cut to three digits (".5" is 500 ms), and the others use the
		                // whole-second format.
		                DateFormat formatter = (timeText.contains(".")) ? 
		                		preciseDateFormat : dateFormat;
		                Date date = formatter.parse(Formats.withMilliseconds(timeText));
	            		long timestamp = date.getTime();
	            		
	            		// The first timestamp seen becomes the activity start unless one was
	            		// already set.
	            		if (startTime == 0)
	            			startTime = timestamp;
		            	
		            	// The first timed point is time zero, so its relative time is 0.
		            	if (timeOrigin < 0) {
		            		timeOrigin = timestamp;
		            		lastTime = timestamp;
		            	}
		            	
		            	// The time spent in a gap is added to the start reference, so relative
		            	// time continues without the pause. For example, a 60 s gap moves
		            	// timeOrigin forward by 60000.
		            	if (gapPending) {
		            		double delta = timestamp - lastTime;
		            		AppLog.debug("gap: " + delta);
		            		timeOrigin += delta;
		            		gapPending = false;
		            	}
		            	
		            	// Continuing the gap case: if the previous segment ended at relative
		            	// 100000 ms, the next segment's first point also gets 100000, because the
		            	// shifted origin absorbs the pause.
		            	time = timestamp - timeOrigin;
		            	lastTime = timestamp;
					}
				}
				
				// Points with infinite coordinates are dropped from every list, keeping all lists
				// the same length.
				if ((lat != Double.POSITIVE_INFINITY) && (lon != Double.POSITIVE_INFINITY)) {
					this.timeList.add(time);
					this.latitudeList.add(lat);
					this.longitudeList.add(lon);
					this.elevationList.add(elevation);
					this.distanceList.add(totalDistance);
					this.heartRateList.add(heartRate);
				} else {
					AppLog.debug("invalid point skipped");					
				}
			}
				
			gapPending = true;
        }
    }
    
	@Override
	public final void parse(byte [] data) throws AbortException, IOException, ParseException, XmlPullParserException {
        GZIPInputStream fz = null;
        
        // data must be the gzip form produced by the constructor; the stream is closed even when
        // parsing fails.
        try {
        	ByteArrayInputStream bis = new ByteArrayInputStream(data);
        	fz = new GZIPInputStream(bis);
            parseStream(fz);
        } finally {
            if (fz != null)
                fz.close();
        }

        // The series are built from the arrays filled by parseStream; speed is derived from the
        // distance and time series and pace from speed, so those must exist first.
        int sport = getSport();
        LatitudeSeries latitudeSeries = new LatitudeSeries(latitudes, sport);
        LongitudeSeries longitudeSeries = new LongitudeSeries(longitudes, sport);
        AltitudeSeries altitudeSeries = new AltitudeSeries(elevations, sport);
        TimeSeries timeSeries = new TimeSeries (times, sport);
        DistanceSeries distanceSeries = new DistanceSeries (distances, sport);
        HeartRateSeries heartRateSeries = new HeartRateSeries (heartRates, sport);
        SpeedSeries speedSeries = new SpeedSeries(distanceSeries, timeSeries, sport);
        PaceSeries paceSeries = new PaceSeries(speedSeries, sport);
        CadenceSeries cadenceSeries = new CadenceSeries(cadences, sport);
        PowerSeries powerSeries = new PowerSeries(powers, sport);
        
        this.addSeries(latitudeSeries);
        this.addSeries(longitudeSeries);
        this.addSeries(altitudeSeries);
        this.addSeries(timeSeries);
        this.addSeries(distanceSeries);
        this.addSeries(speedSeries);
        this.addSeries(paceSeries);
        this.addSeries(cadenceSeries);
        this.addSeries(heartRateSeries);
        this.addSeries(powerSeries);
        
        this.computeStats();
        this.undersampleSeries();

	}

	@Override
	public final byte[] getData() {
		return rawData;
	}
		
	static {
		trackpointFields = new String[] {"ele", "hr", "time"};

        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        preciseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'", Locale.US);
        preciseDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	};
}
