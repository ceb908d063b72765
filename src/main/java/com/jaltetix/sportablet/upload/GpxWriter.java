/*
 * Streams a GPX 1.1 document as plain text through a buffered writer. Callers must call in
 * document order: writeXmlHeader, then writeMetadata (which also opens the track and writes its
 * name), then any number of openSegment, point writes and closeSegment, then closeTrack, closeGpx
 * and close. Nothing checks that order, so a skipped or repeated call yields malformed XML.
 */
package com.jaltetix.sportablet.upload;

import com.jaltetix.packet.value.TrackPointValues;
import com.jaltetix.sportablet.workout.Formats;
import com.jaltetix.sportablet.workout.Workout;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Date;

public final class GpxWriter {

    private OutputStream os;
    private OutputStreamWriter osw;

    public GpxWriter(OutputStream os) {
        this.os = new BufferedOutputStream(os);
        // Output is buffered in both the encoder and the BufferedOutputStream, so close must run
        // or the end of the document may never reach the caller's stream.
        this.osw = new OutputStreamWriter(this.os, Charset.defaultCharset());
    }
    
    private void writeTime(long ms) throws IOException {
        Date time = new Date(ms);
        CharSequence formatted = Formats.formatIsoDate(time);
        osw.append(formatted);
    }
        
    public final void close() throws IOException {
        // Flushing the writer first pushes its encoded characters into the buffered stream, which
        // is then flushed. Closing the writer also closes the caller's stream beneath it.
        osw.flush();
        os.flush();
        osw.close();
        os.close();
    }

    public final void writeTrackPoint(TrackPointValues trackPoint) throws IOException {
        // Points without a position are dropped entirely, even if they carry a time or altitude.
        if(trackPoint.hasPosition()) {            
            osw.write("<trkpt ");
            
            osw.write("lat=\"");
            // Coordinates are divided by a million, so 52520000 becomes 52.52.
            final double microdegrees = 1e6;
            String lat = Formats.formatPreciseOrZero(trackPoint.getLatitude() / microdegrees);
            osw.append(lat);
            osw.write("\" ");
            osw.write("lon=\"");
            String lon = Formats.formatPreciseOrZero(trackPoint.getLongitude() / microdegrees);
            osw.append(lon);
            osw.write("\">");
                        
            if(trackPoint.hasAltitude()) {
                osw.write("<ele>");
                String elevation = Formats.formatPreciseOrZero(trackPoint.getAltitude());
                osw.append(elevation);
                osw.write("</ele>");
            }
            
            long timeInMs = trackPoint.getTime().getMillis();
            Date time = new Date(timeInMs);
            
            osw.write("<time>");
            CharSequence formatted = Formats.formatIsoDate(time);
            osw.append(formatted);
            osw.write("</time>");
            osw.write("</trkpt>");
        }
    }
    public final void writeMetadata(Workout workout) throws IOException {
        osw.write("<metadata>");
            osw.write("<link href=\"tracklog.example\">");
                osw.write("<text>Sportablet</text>");
            osw.write("</link>");
        osw.write("<time>");
        // The start time is written twice: once as the metadata time and once as the track name.
        long activityTimeInMs = workout.startTime;
        writeTime(activityTimeInMs);
        osw.write("</time></metadata>");
        // The trk element opened here stays open for the segments and is closed only by
        // closeTrack.
        osw.write("<trk>");
            osw.write("<name>");
            writeTime(activityTimeInMs);
        osw.write("</name>");
    }
        
    /**
     * All four strings are written verbatim, so callers must pass already formatted, XML-safe
     * text. The point is dropped when latitude or longitude is null, and the elevation is left out
     * when altitude is null. A null time is not checked and is appended by Writer.append as the
     * text null.
     */
    public final void writeRawTrackPoint(String presanitized_time, String presanitized_lat, 
            String presanitized_lon, String presanitized_altitude) throws IOException {
        if(presanitized_lat != null && presanitized_lon != null) {
            osw.write("<trkpt ");            
            osw.write("lat=\"");
            osw.append(presanitized_lat);
            osw.write("\" ");
            osw.write("lon=\"");
            osw.append(presanitized_lon);
            osw.write("\">");
                        
            if(presanitized_altitude != null) {
                osw.write("<ele>");
                osw.append(presanitized_altitude);
                osw.write("</ele>");
            }
                        
            osw.write("<time>");
            osw.append(presanitized_time);
            osw.write("</time>");
            osw.write("</trkpt>");
        }
    }
        
    
    public final void writeXmlHeader() throws IOException {
        osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        osw.write("<gpx version=\"1.1\" creator=\"Sportablet\" ");
            osw.write(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\" ");
            osw.write("  xmlns=\"http://www.topografix.com/GPX/1/1\" ");
            osw.write("  xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\" ");
            osw.write("  xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
    }
    
    public final void openSegment() throws IOException {
        osw.write("<trkseg>");
    }

    public final void closeSegment() throws IOException {
        osw.write("</trkseg>");
    }

    public final void closeTrack() throws IOException {
        osw.write("</trk>");
    }

    public final void closeGpx() throws IOException {
        osw.write("</gpx>");
    }

}
