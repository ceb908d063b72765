/*
 * Exports a stored, gzip-compressed FIT activity as a GPX file. parse only keeps the bytes.
 * writeXml writes the GPX header and metadata, then decompresses the bytes and feeds them to a FIT
 * message broadcaster. Its FitRecordListener writes each record as a track point through the
 * shared gpxWriter field, all inside one track segment. writeXml then closes the track, the
 * document and the stream, so parse must run before writeXml.
 */
package com.jaltetix.sportablet.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jaltetix.sportablet.e.garmin.ActivityParser;
import com.jaltetix.sportablet.workout.Formats;
import com.jaltetix.sportablet.workout.Workout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public final class GpxFitExporter extends Workout implements ActivityParser, Exporter {

    /**
     * Package-private so that FitRecordListener can write to it; it is only set up once writeXml
     * has started.
     */
    GpxWriter gpxWriter;
    private byte[] compressedData;
    private com.garmin.fit.MesgBroadcaster fitDecoder;
        
    @Override
    public final void writeXml(Context context, OutputStream outputStream) 
            throws PackageManager.NameNotFoundException, IOException {
        
        // The locale is switched for the whole export and restored in the finally block, even when
        // writing or decoding throws.
        try {
            Formats.useUsLocale();
            
            gpxWriter = new GpxWriter(outputStream);
            gpxWriter.writeXmlHeader();
            gpxWriter.writeMetadata(this);
            
            GZIPInputStream gzipStream = null;
            
            try {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedData);
                gzipStream = new GZIPInputStream(inputStream);
                // The segment is opened before decoding starts because the listener writes points
                // as soon as the decoder reaches them.
                gpxWriter.openSegment();
                fitDecoder = new com.garmin.fit.MesgBroadcaster();
                FitRecordListener fitRecordListener = new FitRecordListener(this);
                fitDecoder.addListener(fitRecordListener);
                fitDecoder.run(gzipStream);
                gpxWriter.closeSegment();
            }
            finally {
                if (gzipStream != null) {
                    gzipStream.close();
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
