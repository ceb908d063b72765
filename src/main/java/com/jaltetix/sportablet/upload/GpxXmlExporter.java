/*
 * Converts a stored, gzip-compressed activity document with Activity, Lap, Track and Trackpoint
 * elements into GPX. parse only keeps the bytes. writeXml writes the GPX header and metadata, then
 * walks the decompressed XML with an XmlCursor. It opens one track segment per Lap and copies each
 * Trackpoint's time, position and altitude text unchanged into a track point, so parse must run
 * before writeXml.
 */
package com.jaltetix.sportablet.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jaltetix.sportablet.e.garmin.ActivityParser;
import com.jaltetix.sportablet.workout.Formats;
import com.jaltetix.sportablet.workout.Workout;

import util.XmlCursor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class GpxXmlExporter extends Workout implements ActivityParser, Exporter {

    /**
     * The order matters: writeTrackpoints treats index 0 as altitude and index 1 as position.
     */
    private static String[] trackpointTags = { "AltitudeMeters", "Position" };
    private byte[] compressedData;
    /**
     * Set only while writeXml is reading the decompressed data; writeTrackpoints reads from it.
     */
    private XmlCursor xmlParser;
        
    private void writeTrackpoints(GpxWriter gpxWriter) throws IOException, XmlPullParserException {
        xmlParser.findElement("Activity");
        // Each Lap becomes one segment, even if none of its trackpoints has a position.
        while(xmlParser.nextElement("Lap")) {
            gpxWriter.openSegment();
            while(xmlParser.within("Lap").findElement("Track")) {
                while(xmlParser.within("Track").findElement("Trackpoint")) {
                    xmlParser.findElement("Time");
                    String trackpointTime = xmlParser.getText();
                    String trackpointLat = null;
                    String trackpointLon = null;
                    String trackpointAlt = null;
                    // Altitude and position are optional. Values that are not found stay null, and
                    // writeRawTrackPoint then leaves out the elevation or, without both
                    // coordinates, the whole point.
                    while(xmlParser.within("Trackpoint").findAnyElement(trackpointTags)) {
                        String element = xmlParser.getName();
                        if(element.equals(trackpointTags[0])) {
                            trackpointAlt = xmlParser.getText();
                        }
                        else if(element.equals(trackpointTags[1])) {
                            // Latitude is read before longitude inside Position.
                            xmlParser.findElement("LatitudeDegrees");
                            trackpointLat = xmlParser.getText();
                            xmlParser.findElement("LongitudeDegrees");
                            trackpointLon = xmlParser.getText();
                        }
                    }
                    gpxWriter.writeRawTrackPoint(trackpointTime, trackpointLat, trackpointLon, trackpointAlt);
                }
            }
            gpxWriter.closeSegment();
        }
    }

    @Override
    public final void writeXml(Context context, OutputStream outputStream)
            throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
                
        try {
            Formats.useUsLocale();
            
            GpxWriter gpxWriter = new GpxWriter(outputStream);
            gpxWriter.writeXmlHeader();
            gpxWriter.writeMetadata(this);
            
            {
                GZIPInputStream gzipStream = null;
                
                try {
                    // The cursor reads from the gzip stream, so the stream is closed only after
                    // writeTrackpoints returns. The finally block also closes it when
                    // writeTrackpoints throws.
                    ByteArrayInputStream is = new ByteArrayInputStream(compressedData);
                    gzipStream = new GZIPInputStream(is);
                    xmlParser = new XmlCursor(gzipStream);
                    writeTrackpoints(gpxWriter);
                    xmlParser = null;
                }
                finally {
                    if (gzipStream != null) {
                        gzipStream.close();
                    }
                }
            }
            
            gpxWriter.closeTrack();
            String version =  context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            gpxWriter.closeGpx();
            gpxWriter.close();
        }
        finally {
            Formats.restoreLocale();
        }
    }

    @Override
    public final void parse(byte[] compressedData) {
        this.compressedData = compressedData;
    }

    @Override
    public final File resolveFile(File basedir) {
        return new File(basedir, getFileStamp() + ".gpx");
    }

}
