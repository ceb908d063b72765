package com.jaltetix.sportablet.upload;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.workout.Formats;

import com.d.a.bb;
import com.d.a.bc;
import com.d.a.j;

import java.util.Date;

/**
 * Turns each decoded FIT record into a GPX trackpoint on the owner's writer.
 */
final class FitRecordListener implements bc {
    final GpxFitExporter owner;

    FitRecordListener(GpxFitExporter owner) {
        this.owner = owner;
    }


    @Override
    public final void a(bb type) {
        try {
            // Field 253 is read as the record timestamp.
            j date = type.a(type.e(253));
            Integer latitude = type.d(0);
            Integer longitude = type.d(1);
            Date time = date.b();
            
              // Records lacking a time or position are skipped; altitude is optional.
              if(date != null && latitude != null && longitude != null) {
                  String timeAsString = Formats.formatIsoDate(time).toString();
                  // semicircles to degrees
                  String lat = Formats.formatPreciseOrZero(latitude.doubleValue() / 11.930464711111112 / 1E06);
                  String lon = Formats.formatPreciseOrZero(longitude.doubleValue() / 11.930464711111112 / 1E06);
                  Float altitudeFloat = type.f(2);
                  String altitude = null;
                  if(altitudeFloat != null) {
                      altitude = Formats.formatPreciseOrZero(altitudeFloat.floatValue());
                  }
                  owner.gpxWriter.writeRawTrackPoint(timeAsString, lat, lon, altitude);                  
              }
            
        } catch (Exception e) {
            // skip the bad point
            AppLog.debug("exc exporting FIT " + e);
        }

    }
    
}
