/*
 * Turns each decoded FIT record message into one GPX track point, written through the owning
 * GpxFitExporter's gpxWriter while that exporter is decoding. A record is written only when it has
 * a timestamp, latitude and longitude; altitude is optional. Any exception drops just that point,
 * so decoding of the remaining records goes on.
 */
package com.jaltetix.sportablet.upload;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.workout.Formats;

import com.garmin.fit.DateTime;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;

import java.util.Date;

final class FitRecordListener implements RecordMesgListener {
    final GpxFitExporter owner;

    FitRecordListener(GpxFitExporter owner) {
        this.owner = owner;
    }


    @Override
    public final void onMesg(RecordMesg record) {
        try {
            DateTime date = record.timestampToDateTime(record.getFieldLongValue(253));
            Integer latitude = record.getFieldIntegerValue(0);
            Integer longitude = record.getFieldIntegerValue(1);
            Date time = date != null ? date.getDate() : null;
            
              if(date != null && latitude != null && longitude != null) {
                  String timeAsString = Formats.formatIsoDate(time).toString();
                  // semicircles to degrees
                  String lat = Formats.formatPreciseOrZero(latitude.doubleValue() / 11.930464711111112 / 1E06);
                  // Worked example: 626349397 semicircles divided by 11.930464711111112 gives
                  // about 52500000, and dividing by 1E06 gives 52.5 degrees.
                  String lon = Formats.formatPreciseOrZero(longitude.doubleValue() / 11.930464711111112 / 1E06);
                  Float altitudeFloat = record.getFieldFloatValue(2);
                  String altitude = null;
                  if(altitudeFloat != null) {
                      altitude = Formats.formatPreciseOrZero(altitudeFloat.floatValue());
                  }
                  // Writes to the writer that GpxFitExporter.writeXml created, inside the segment
                  // it has already opened.
                  owner.gpxWriter.writeRawTrackPoint(timeAsString, lat, lon, altitude);                  
              }
            
        } catch (Exception e) {
            // skip the bad point
            AppLog.debug("exc exporting FIT " + e);
        }

    }
    
}
