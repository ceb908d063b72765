/*
 * Reads a TCX-style XML file through a pull cursor, trying it first as an activity and, if that
 * pass throws, again from the start as a course. Lap totals are summed as they are met and
 * reported through onTotals after the last track point. Each track point is turned into a
 * millisecond timestamp, a distance, microdegree coordinates and an altitude, and handed to the
 * subclass through onTrackpoint. The public fields keep the first and the latest position seen,
 * for use after parse() returns.
 */
package com.jaltetix.sportablet.parser;

import util.XmlCursor;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.workout.Formats;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public abstract class TcxParser {

	// first and latest position found, in microdegrees
	public double startLatitude;
	public double startLongitude;
	/**
	 * Overwritten by every track point that carries a latitude, so after parsing these hold the
	 * last positioned point.
	 */
	public double lastLatitude;
	public double lastLongitude;
	
	private String filePath;
	private XmlCursor xmlReader;
	
	/**
	 * Running sums of each lap's TotalTimeSeconds and DistanceMeters, added to in parseLap;
	 * nothing in this class resets them.
	 */
	private double totalSeconds, totalDistance;
	
	private static String[] trackPointTags = {"AltitudeMeters", "DistanceMeters", "Position"};
	/**
	 * Used for times with no fraction and no offset, which must end in a literal Z; the static
	 * block sets it to read them as UTC.
	 */
	private static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	private static DateFormat fractionalDateFormat;
	private static DateFormat offsetDateFormat;
	
    static {
    	isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    	// 'S' reads the whole fraction as a millisecond count, so parseTrackpoint pads or cuts it to
    	// three digits first: ".5" gives 500 ms.
    	fractionalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'", Locale.US);
    	fractionalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    	// Unquoted Z reads a numeric offset such as -0500, and that offset decides the parsed
    	// instant.
    	offsetDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    	offsetDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public TcxParser(String filePath) {
    	this.filePath = filePath;
    }
    
    /**
     * root 0 parses an Activity and any other value parses a Course. Any exception is logged and
     * turned into false. The finally block closes both streams on every path and ignores close
     * errors.
     */
    private boolean parseSource(int root) {    	
    	FileInputStream fis = null;
    	BufferedInputStream bis = null;
    	try {
    		fis = new FileInputStream(this.filePath);
    		bis = new BufferedInputStream(fis);
    		xmlReader = new XmlCursor(bis);
    		if (root == 0) {
        		parseActivity();    			
    		} else {
    			parseCourse();
    		}
    		xmlReader = null;
			return true;

    	} catch (Exception e) {
    		AppLog.debug(e.toString());
    		return false;

    	} finally {
    		try {
    	    	if (bis != null) bis.close();
        		if (fis != null) fis.close();
    		} catch(IOException e) {}
    	}
    }
    
    // tries the file as an activity first, then as a course
    public final boolean parse() {
    	boolean result = parseSource(0);
    	// The course pass runs only when the activity pass failed; it reopens the file, so it
    	// starts again from the top.
    	return (!result) ? parseSource(1) : result;
    }

	/**
	 * timestamp is milliseconds since the epoch; distance, latitude and longitude are positive
	 * infinity when absent, and altitude is 0 when absent.
	 */
	protected abstract void onTrackpoint(double timestamp, double distance, double latitude, double longitude, double altitude);
	protected abstract void onTotals(double seconds, double distance);
    
    /* Parse the subtree <Activity>: its laps and the track points inside them
     */
    private void parseActivity() throws IOException, ParseException, XmlPullParserException
    {
       	xmlReader.findElement("Activity");
    	
        // For each Lap, parseLap reads its totals, then every Track under it and every Trackpoint
        // under that Track go to parseTrackpoint.
        while (xmlReader.nextElement("Lap"))
        {
            parseLap();

            while (xmlReader.within("Lap").findElement("Track")) {
                while (xmlReader.within("Track").findElement("Trackpoint")) {
                    this.parseTrackpoint();
                }
            }
  
        }        
    	onTotals(totalSeconds,totalDistance);
	}
    
    private void parseCourse() throws IOException, ParseException, XmlPullParserException
    {
       	xmlReader.findElement("Course");
       	
       	// Jump into the laps
       	xmlReader.findElement("Lap");
       	
        do {
            parseLap();
            // In a course every Lap comes before the tracks, so laps are read for totals only and
            // the cursor is moved to the end of each one.
            xmlReader.skipToEnd("Lap");
        } while (xmlReader.nextIs("Lap"));

        // After the lap loop the cursor may already sit on the first Track; searching again from
        // there could pass over it.
        if (xmlReader.getName().contentEquals("Track") == false) {
    		xmlReader.findElement("Track");
    	}
       	
        // Drains the Trackpoints of the current Track, then moves to the next Track, and stops
        // when no Track follows.
        while (true) {
        	if (xmlReader.within("Track").findElement("Trackpoint")) {
        		parseTrackpoint();
        	} else if (!xmlReader.nextElement("Track")) {
        		break;
        	}
        }

    	onTotals(totalSeconds,totalDistance);
	}

    /* Parse the subtree <Lap>
     * 
     *    PARSES:
     *    
     *    TotalTimeSeconds DistanceMeters
     */
    private void parseLap() throws IOException, XmlPullParserException
    {
        xmlReader.findElement("TotalTimeSeconds");
        // A missing or non-numeric value throws here, and that fails the whole pass in
        // parseSource.
        totalSeconds += Double.parseDouble(xmlReader.getText());
        xmlReader.findElement("DistanceMeters");
        totalDistance += Double.parseDouble(xmlReader.getText());
    }

    /* Parse the subtree <Trackpoint>
     *    
     *    PARSES:
     *    
     *    Time, Position/LatitudeDegrees Position/LongitudeDegrees AltitudeMeters DistanceMeters
     *    
     *    Coordinates are scaled to microdegrees.
     */
    private void parseTrackpoint() throws IOException, ParseException, XmlPullParserException
    {
    	double timeStamp, altitude, latitude, longitude, distance;
    	
        xmlReader.findElement("Time");
        
        String stringTime = xmlReader.getText();
      		
   		// parse date include offset to compute timestamp
   		Date date;
        // The format is chosen by shape: a dot means fractional seconds, a sign after the date
        // means an explicit offset, and anything else must end in a literal 'Z'.
        if(stringTime.contains(".")) {
        	date = fractionalDateFormat.parse(Formats.withMilliseconds(stringTime));
        }
        else if(stringTime.contains("+") || stringTime.lastIndexOf('-') > stringTime.indexOf('T')) {
        	// For 2012-05-01T10:00:00-0500 the last '-' is at index 19, past the 'T' at 10, so
        	// this branch runs; in 2012-05-01T10:00:00Z the last '-' is at 7, so the Z format is
        	// used.
        	date =  offsetDateFormat.parse(stringTime);
        }
        else {
        	date = isoDateFormat.parse(stringTime);
        }
        
		timeStamp = date.getTime();
                
        altitude = 0.0;
        // Positive infinity marks a value as not found, while a missing altitude stays 0.0.
        distance = Double.POSITIVE_INFINITY;
      	latitude = Double.POSITIVE_INFINITY;
      	longitude = Double.POSITIVE_INFINITY;

      	
        // If a tag repeats inside the point, the last value read wins.
        while (xmlReader.within("Trackpoint").findAnyElement(trackPointTags))
        {
        	String str = xmlReader.getName();

        	if(str.equals("AltitudeMeters")) {
        		altitude = Double.parseDouble(xmlReader.getText());	
        	}
        	else if(str.equals("DistanceMeters")) {
        		distance = Double.parseDouble(xmlReader.getText());
        	}
        	else if(str.equals("Position")) {
        		xmlReader.findElement("LatitudeDegrees");
        		// 47.123456 degrees becomes 47123456.0 microdegrees.
        		latitude = Double.parseDouble(xmlReader.getText()) * 1e6;
        		xmlReader.findElement("LongitudeDegrees");
         		longitude = Double.parseDouble(xmlReader.getText()) * 1e6;
        	}
	
        }
        
        // If no distance or GPS coords skip trackpoint
        if(distance==Double.POSITIVE_INFINITY && (latitude==Double.POSITIVE_INFINITY || longitude==Double.POSITIVE_INFINITY)) {
        	// A point is dropped only when it has no distance and no complete position; with just
        	// one of them it still goes out, with infinity in the other.
        	AppLog.debug("invalid point skipped");
        	return;
        }
        
        // Remember the first and the latest known position
        if(startLatitude == 0.0 && latitude != Double.POSITIVE_INFINITY) {
        	// A startLatitude still at 0.0 counts as unset, so the first positioned point fills
        	// both start fields.
        	startLatitude = latitude;
        	startLongitude = longitude;
        }
        if(latitude != Double.POSITIVE_INFINITY) {
            lastLatitude = latitude;
            lastLongitude = longitude;
        }
        
        onTrackpoint(timeStamp, distance, latitude, longitude, altitude);
    }

  
}
