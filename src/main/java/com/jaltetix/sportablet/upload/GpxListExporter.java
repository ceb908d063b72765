/*
 * Writes a workout's laps and track points, handed in through the DataSink callbacks onLaps and
 * onTrackpoints, as a GPX file with one track segment per lap. Both callbacks must have run before
 * writeXml, which reads both lists. Points are split by time: each lap takes the points earlier
 * than the next lap's tick value, and the last lap takes the rest.
 */
package com.jaltetix.sportablet.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.value.TrackPointValues;
import com.jaltetix.sportablet.course.LapList;
import com.jaltetix.sportablet.fitreader.DataSink;
import com.jaltetix.sportablet.workout.Formats;
import com.jaltetix.sportablet.workout.Workout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public final class GpxListExporter extends Workout implements DataSink, Exporter {
    
    protected LapList laps;
    protected ArrayList trackPoints;

    @Override
    public final void writeXml(Context context, OutputStream outputStream)
            throws PackageManager.NameNotFoundException, IOException {
                
        try {
            Formats.useUsLocale();
            
            GpxWriter gpxWriter = new GpxWriter(outputStream);
            gpxWriter.writeXmlHeader();
            gpxWriter.writeMetadata(this);
            
            int lapCount = laps.size();
            int workoutPoints = trackPoints.size();
            int pos = 0;
            // Points are consumed in list order, so the split matches the laps only when the
            // points are in time order. Example: laps starting at 0, 60000 and 120000, with points
            // at 30000, 90000 and 150000, give one point per segment. Once every point is used the
            // loop stops, so trailing laps get no segment, while a lap whose range holds no points
            // gets an empty one.
            for(int lap=0; lap < lapCount && pos < workoutPoints; lap++) {
                long end;
                if(lap < lapCount - 1) {
                    end = laps.get(lap+1).getTicks();    
                } else {
                    // The last lap has no following tick, so every remaining point belongs to it.
                    end = Long.MAX_VALUE;
                }
                gpxWriter.openSegment();
                TrackPointValues point = (TrackPointValues)trackPoints.get(pos);
                while(pos < workoutPoints && point.getTime().getMillis() < end) {
                    gpxWriter.writeTrackPoint(point);
                    pos++;
                    if(pos < workoutPoints) {
                        point = (TrackPointValues)trackPoints.get(pos);
                    }
                }
                
                AppLog.debug("exported: " + pos + " over " + workoutPoints);
                gpxWriter.closeSegment();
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
    public final void onLaps(LapList laps) {
        this.laps = laps;
    }
    @Override
    public final void onTrackpoints(ArrayList values) {
        trackPoints = values;
    }
    
    @Override
    public final File resolveFile(File basedir) {
        return new File(basedir,  getFileStamp() + ".gpx");
    }

}
