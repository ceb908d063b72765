/*
 * Reads a TCX activity file in two passes. The constructor reads the header from the file: sport,
 * start time, and lap duration and distance summed over all laps. It then rereads the whole file
 * from its start and keeps a gzip copy, which getData returns. parse expects such gzip bytes. It
 * decompresses them, walks the trackpoints of every lap into parallel lists and turns them into
 * arrays, then builds the series, adds them to the base class and runs undersampling and stats.
 * parseLaps and parseTrackpoint share the lists and the pause bookkeeping (timeOffset,
 * lastTimestamp, gapPending), so parse must create the lists before parseLaps runs.
 */
package com.jaltetix.sportablet.tcx;

import util.ArrayUtils;
import util.XmlCursor;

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
import com.jaltetix.sportablet.workout.Formats;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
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

/** 
 * Simple Tcx reader.
 * Only trackpoints are read, laps are merged, laps' calories are summed.
 */

public final class TcxActivityReader extends ActivityFile {
    /**
     * parseTrackpoint only reacts to tags in this list, and each one has its own branch there, so
     * a tag added here also needs a matching branch.
     */
    private static String[] TRACKPOINT_FIELDS = {
        "AltitudeMeters", "Cadence", "DistanceMeters", "HeartRateBpm",
        "Position", "Speed", "Watts"
    };
    /**
     * The 'Z' in both patterns is only matched as a literal and not read as a zone, which is why
     * the static block sets both formats to UTC.
     */
    private static DateFormat SECONDS_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Used only for timestamps that contain a fraction, after parseDate has adjusted the
     * fraction's digits.
     */
    private static DateFormat FRACTION_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'", Locale.US);
    
    /**
     * Set once any kept or skipped trackpoint carries a Speed element; parse then uses the device
     * speeds instead of deriving speed from distance and time.
     */
    private boolean hasDeviceSpeed;
    /**
     * Set when a kept trackpoint has a position but no DistanceMeters; parse then replaces the
     * distances with the result of cumulativeDistances.
     */
    private boolean distanceAnomalies;
    /**
     * Millisecond timestamp subtracted from each trackpoint's time to give elapsed time; it starts
     * at the first point's time and grows by each pause between tracks, and -1 means no point has
     * been read yet.
     */
    private double timeOffset;
    /**
     * Time of the previous trackpoint, used to measure the pause when a new Track starts.
     */
    private double lastTimestamp;
    /**
     * True after a Track has ended, so the next trackpoint treats the time since lastTimestamp as
     * a pause.
     */
    private boolean gapPending;
    /**
     * Final per-point values built from the lists below; all share one index, and positive
     * infinity marks a value the point did not have.
     */
    private double[] latitudes;
    private double[] longitudes;
    private double[] altitudes;
    private double[] distances;
    private double[] times;
    private double[] cadences;
    private double[] heartRates;
    private double[] powers;
    private double[] deviceSpeeds;
    /**
     * One boxed Double per kept trackpoint goes into every list, so all lists keep the same length
     * and index.
     */
    private ArrayList latitudeList;
    private ArrayList longitudeList;
    private ArrayList altitudeList;
    private ArrayList distanceList;
    private ArrayList timeList;
    private ArrayList cadenceList;
    private ArrayList heartRateList;
    private ArrayList powerList;
    private ArrayList deviceSpeedList;
    
    /**
     * Cursor over the stream being read; the constructor sets it over the file, and parse sets it
     * over the decompressed data and clears it when done.
     */
    private XmlCursor reader;
    /**
     * Holds the raw file bytes for a moment, then their gzip form; it stays null when the
     * no-argument constructor is used.
     */
    private byte[] compressedData;
    
    static {
        // Timestamps are read as UTC, so startTime and trackpoint times don't depend on the
        // device's zone.
        SECONDS_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        FRACTION_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * Leaves the header fields and compressedData unset; parse can still fill the series from gzip
     * bytes.
     */
    public TcxActivityReader() {
    }
    
    /**
     * Reads the header through a buffered stream first, then reads the same file again through its
     * channel to keep a compressed copy; each stream and the channel is closed in a finally block
     * even when parsing throws.
     */
    public TcxActivityReader(String path) throws IOException, ParseException, XmlPullParserException {
        BufferedInputStream in = null;
        FileChannel chan = null;
        GZIPOutputStream o = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path);
            in = new BufferedInputStream(fin);
            reader = new XmlCursor(in);
            parseHeader();
            
            try {
                chan = fin.getChannel();
                // The buffered XML read has already moved the file position, so the channel is
                // rewound to copy the file from its first byte.
                chan.position(0);
                int size = (int) chan.size();
                AppLog.debug("pre-compress channel size: "+size);
                
                // The buffer is sized to the whole file, for example 5000 bytes for a 5000-byte
                // file, and array() hands back its backing array as the raw bytes.
                ByteBuffer buffer = ByteBuffer.allocate(size);
                chan.read(buffer);
                compressedData = buffer.array();
                
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                o = new GZIPOutputStream(out);
                o.write(compressedData);
                // finish writes the gzip trailer, which must happen before toByteArray or the copy
                // would be incomplete.
                o.finish();
                compressedData = out.toByteArray();
                
                AppLog.debug("post-compress data size: "+compressedData.length);
            } finally {
                if (o != null) {
                    o.close();
                }
                if (chan != null) {
                    chan.close();
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (fin != null) {
                fin.close();
            }
        }
    }

    /**
     * Picks the pattern by the presence of a dot: "2012-05-01T10:00:00Z" goes to SECONDS_FORMAT,
     * and any text with a fraction goes to FRACTION_FORMAT; a string matching neither throws
     * ParseException.
     */
    private static Date parseDate(String s) throws ParseException {
        if (s.contains(".")) {
            // The fraction is padded or cut to three digits first, so ".5" reads as 500 ms, not 5.
            return FRACTION_FORMAT.parse(Formats.withMilliseconds(s));
        } else {
            return SECONDS_FORMAT.parse(s);
        }
    }
    
    /**
     * Walks all laps as one continuous track; calories from every lap are summed, and the time
     * between tracks of one lap, a pause, is removed from elapsed time.
     */
    private void parseLaps() throws IOException, ParseException, XmlPullParserException {
        // The -1 values tell parseTrackpoint that the next point is the first, and energy restarts
        // at zero so calories are summed per parse.
        energy = 0;
        timeOffset = -1;
        lastTimestamp = -1;
        reader.findElement("Activity");
        while (reader.nextElement("Lap")) {
            // A new lap goes on from the previous one without a pause.
            gapPending = false;
            String lapStart = reader.getAttribute("StartTime");
            // The parsed value is discarded, so the only effect is a ParseException for a
            // malformed StartTime.
            parseDate(lapStart).getTime();
            AppLog.debug("lap start: "+lapStart);
            // Each lap is expected to contain a Calories element; its value is added to the
            // activity's energy.
            reader.findElement("Calories");
            energy += Double.parseDouble(reader.getText());
            // within keeps each search inside the current Lap or Track, so tracks or trackpoints
            // of the next lap aren't taken early.
            while (reader.within("Lap").findElement("Track")) {
                while (reader.within("Track").findElement("Trackpoint")) {
                    parseTrackpoint();
                }
                gapPending = true; // there may be a gap
            }
        }
        
    }

    /**
     * Turns one Trackpoint into one entry in each list, or skips it. Time is elapsed time with
     * pauses removed, and any missing field stays at positive infinity.
     */
    private void parseTrackpoint() throws IOException, ParseException, XmlPullParserException {
        reader.findElement("Time");
        double timeMs = parseDate(reader.getText()).getTime();
        // The first point of the activity sets both the offset and the previous time, so its
        // elapsed time is 0.
        if (timeOffset < 0) {
            timeOffset = timeMs;
            lastTimestamp = timeMs;
        }
        
        // Example: a track ends at 5000 ms with offset 1000, and the next track's first point is
        // at 65000 ms; the gap is 60000, the offset becomes 61000, and elapsed is 4000, so the
        // pause is removed.
        if (gapPending) {
            double gap = timeMs - lastTimestamp;
            AppLog.debug("gap: "+gap);
            timeOffset += gap;
            gapPending = false;
        }
        
        double elapsed = timeMs - timeOffset;
        // Updated before the skip check below, so a skipped point still serves as the previous
        // time for the next gap.
        lastTimestamp = timeMs;
        
        // Positive infinity stands for "not present" and is stored as is, so later code must treat
        // it as a missing sample.
        double lat = Double.POSITIVE_INFINITY;
        double lon = Double.POSITIVE_INFINITY;
        double alt = Double.POSITIVE_INFINITY;
        double dist = Double.POSITIVE_INFINITY;
        double cad = Double.POSITIVE_INFINITY;
        double hr = Double.POSITIVE_INFINITY;
        double pow = Double.POSITIVE_INFINITY;
        double speed = Double.POSITIVE_INFINITY;
        while (reader.within("Trackpoint").findAnyElement(TRACKPOINT_FIELDS)) {
            String tag = reader.getName();
            if (tag.equals("AltitudeMeters")) {
                alt = Double.parseDouble(reader.getText());
            } else if (tag.equals("Cadence")) {
                cad = Double.parseDouble(reader.getText());
            } else if (tag.equals("DistanceMeters")) {
                dist = Double.parseDouble(reader.getText());
            } else if (tag.equals("HeartRateBpm")) {
                // HeartRateBpm holds its number in a nested Value element.
                reader.findElement("Value");
                hr = Double.parseDouble(reader.getText());
            } else if (tag.equals("Speed")) {
                speed = Double.parseDouble(reader.getText());
                hasDeviceSpeed = true;
            } else if (tag.equals("Watts")) {
                pow = Double.parseDouble(reader.getText());
            } else if (tag.equals("Position")) {
                reader.findElement("LatitudeDegrees");
                // Degrees are scaled by 1e6, so 48.137 is stored as 48137000.0.
                lat = 1e6 * Double.parseDouble(reader.getText());
                reader.findElement("LongitudeDegrees");
                lon = 1e6 * Double.parseDouble(reader.getText());
            }
        }
        
        // A point is dropped only when it has no DistanceMeters and also lacks a coordinate; a
        // point with a distance is kept even without a position.
        if (dist == Double.POSITIVE_INFINITY) {
            if (lat == Double.POSITIVE_INFINITY
                    || lon == Double.POSITIVE_INFINITY) {
                AppLog.debug("invalid point skipped");
                return;
            }
        }
        
        // Every list is appended together so that index i refers to the same trackpoint in all of
        // them.
        timeList.add(elapsed);
        latitudeList.add(lat);
        longitudeList.add(lon);
        altitudeList.add(alt);
        distanceList.add(dist);
        cadenceList.add(cad);
        heartRateList.add(hr);
        powerList.add(pow);
        deviceSpeedList.add(speed);
        
        // A kept point without a distance must have had both coordinates, so distances can be
        // rebuilt from positions later.
        if (dist == Double.POSITIVE_INFINITY) {
            AppLog.debug("distance anomalies found & fixed");
            distanceAnomalies = true;
        }
    }

    /**
     * Reads sport, start time and lap totals from the start of the file. Each Lap is expected to
     * hold TotalTimeSeconds followed by DistanceMeters; both are summed. hasTrack is true only
     * when the summed distance is above zero.
     */
    private void parseHeader() throws IOException, ParseException, XmlPullParserException {
        setSport(0);
        distance = 0.0;
        duration = 0.0;
        reader.findElement("Activity");
        String xsport = reader.getAttribute("Sport");
        AppLog.debug("Sport: "+xsport);
        // "Running" maps to 0, "Biking" to 1 and any other value to 3.
        setSport(xsport.equals("Running") ? 0 : xsport.equals("Biking") ? 1 : 3);
        reader.findElement("Id");
        String xid = reader.getText();
        AppLog.debug("Id: "+xid);
        Date date = parseDate(xid);
        startTime = date.getTime();
        AppLog.debug("start: "+xid+" "+startTime+" "+SECONDS_FORMAT.format(date));
        while (reader.nextElement("Lap")) {
            AppLog.debug("Lap found");
            reader.findElement("TotalTimeSeconds");
            duration += Double.parseDouble(reader.getText());
            reader.findElement("DistanceMeters");
            distance += Double.parseDouble(reader.getText());
        }
        hasTrack = distance > 0;
        AppLog.debug("hasTrackData: "+hasTrack);
        AppLog.debug("TotalTimeSeconds: "+duration);
        AppLog.debug("DistanceMeters: "+distance);
    }
    
    @Override
    public final void parse(byte[] data) throws IOException, ParseException, XmlPullParserException {
        GZIPInputStream gz = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            gz = new GZIPInputStream(in);
            
            latitudeList = new ArrayList();
            longitudeList = new ArrayList();
            altitudeList = new ArrayList();
            distanceList = new ArrayList();
            timeList = new ArrayList();
            cadenceList = new ArrayList();
            heartRateList = new ArrayList();
            powerList = new ArrayList();
            deviceSpeedList = new ArrayList();

            reader = new XmlCursor(gz);
            parseLaps();
            
            // ArrayList -> double[] (Java!!)
            latitudes = ArrayUtils.toDoubleArray(latitudeList);
            longitudes = ArrayUtils.toDoubleArray(longitudeList);
            altitudes = ArrayUtils.toDoubleArray(altitudeList);
            distances = ArrayUtils.toDoubleArray(distanceList);
            times = ArrayUtils.toDoubleArray(timeList);
            cadences = ArrayUtils.toDoubleArray(cadenceList);
            heartRates = ArrayUtils.toDoubleArray(heartRateList);
            powers = ArrayUtils.toDoubleArray(powerList);
            
            // Without any Speed element, deviceSpeeds stays as it was and speed is derived from
            // distance and time below; with Speed only on some points, the others hold positive
            // infinity.
            if (hasDeviceSpeed) {
                AppLog.debug("using device speed");
                deviceSpeeds = ArrayUtils.toDoubleArray(deviceSpeedList);
            }
            
            // Distances are replaced by what cumulativeDistances computes from the coordinates and
            // the original distances.
            if (distanceAnomalies) {
                AppLog.debug("distance anomalies detected");
                distances = cumulativeDistances(latitudes, longitudes, distances);
            }
            
            // Cleared so the cursor and the decompressed stream aren't kept after parsing.
            reader = null;
        } finally {
            if (gz != null) {
                gz.close();
            }
        }
        
        // The series are built after the stream is closed; every array has one entry per kept
        // trackpoint.
        int sp = getSport();
        LatitudeSeries latitudeS = new LatitudeSeries(latitudes, sp);
        LongitudeSeries longitudeS = new LongitudeSeries(longitudes, sp);
        AltitudeSeries altitudeS = new AltitudeSeries(altitudes, sp);
        TimeSeries timeS = new TimeSeries(times, sp);
        DistanceSeries distanceS = new DistanceSeries(distances, sp);
        CadenceSeries cadenceS = new CadenceSeries(cadences, sp);
        HeartRateSeries  hrS = new HeartRateSeries(heartRates, sp);
        PowerSeries powerS = new PowerSeries(powers, sp);
        SpeedSeries speedS = null;
        if (deviceSpeeds != null) {
            speedS = new SpeedSeries(deviceSpeeds, sp);
        } else {
            // Without device speed, speed is derived from the distance and time series.
            speedS = new SpeedSeries(distanceS, timeS, sp);
        }
        PaceSeries paceS = new PaceSeries(speedS, sp);

        // Series are added in a fixed order before undersampleSeries and computeStats.
        addSeries(latitudeS);
        addSeries(longitudeS);
        addSeries(altitudeS);
        addSeries(timeS);
        addSeries(distanceS);
        addSeries(speedS);
        addSeries(paceS);
        addSeries(cadenceS);
        addSeries(hrS);
        addSeries(powerS);
        undersampleSeries();
        computeStats();
    }
    
    @Override
    public final byte[] getData() {
        return compressedData;
    }
}
