/*
 * Writes a workout's laps and track points, received through the DataSink callbacks, as a TCX file
 * through TcxWriter. It writes the activity first, then for each lap a lap element holding its
 * points, then creator and author data including the app's version name. Both callbacks must run
 * before writeXml.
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

public final class TcxExporter extends Workout implements DataSink, Exporter {
    
    LapList laps;
    ArrayList trackPoints;
    
    @Override
    public final void writeXml(Context context, OutputStream outputStream) 
            throws PackageManager.NameNotFoundException, IOException {
        
        try {    
            Formats.useUsLocale();
            TcxWriter writer = new TcxWriter(outputStream);
            writer.writeHeader();
            
            writer.writeActivity(this);
            
            int lapCount = laps.size();
            int workoutPoints = trackPoints.size();
            int pos = 0;
            // Same split as the GPX list export: points are taken in list order while their time
            // is below the next lap's ticks, and the last lap takes the rest. The loop stops once
            // every point is written, so any later laps are not written at all.
            for(int lap=0; lap < lapCount && pos < workoutPoints; lap++) {
                long end;
                if(lap < lapCount - 1) {
                    end = laps.get(lap+1).getTicks();    
                } else {
                    end = Long.MAX_VALUE;
                }
                writer.writeLap(laps.get(lap));
                TrackPointValues point = (TrackPointValues)trackPoints.get(pos);
                while(pos < workoutPoints && point.getTime().getMillis() < end) {
                    writer.writeTrackpoint(point);
                    pos++;
                    if(pos < workoutPoints) {
                        point = (TrackPointValues)trackPoints.get(pos);
                    }
                }
                
                AppLog.debug("exported: " + pos + " over " + workoutPoints);
                writer.endLap();
            }    
            
            writer.writeCreator(this);
            // An unknown package name makes getPackageInfo throw NameNotFoundException, which
            // writeXml passes on.
            String version =  context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            
            writer.writeAuthor(version);
            writer.close();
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
        return new File(basedir, getFileStamp() + ".tcx");
    }

}
