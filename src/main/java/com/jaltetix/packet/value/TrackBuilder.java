/*
 * Turns a list of track samples into parallel arrays, builds series from them and registers them
 * with the SessionAnalyzer base before computeStats. onTrackpoints ignores samples before the
 * first one with values. It measures time from that first sample minus pauses, and it stores
 * missing values as positive infinity. When the values stored in distance ever drop or are
 * missing, that array is rebuilt by cumulativeDistances and then flattened across recorded pauses.
 * onLaps only stores the lap list.
 */
package com.jaltetix.packet.value;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.workout.SessionAnalyzer;
import com.jaltetix.sportablet.course.LapList;
import com.jaltetix.sportablet.fitreader.DataSink;
import com.jaltetix.sportablet.series.AltitudeSeries;
import com.jaltetix.sportablet.series.CadenceSeries;
import com.jaltetix.sportablet.series.DistanceSeries;
import com.jaltetix.sportablet.series.HeartRateSeries;
import com.jaltetix.sportablet.series.LatitudeSeries;
import com.jaltetix.sportablet.series.LongitudeSeries;
import com.jaltetix.sportablet.series.PaceSeries;
import com.jaltetix.sportablet.series.SpeedSeries;
import com.jaltetix.sportablet.series.TimeSeries;

import java.util.ArrayList;
import java.util.Arrays;

public final class TrackBuilder extends SessionAnalyzer implements DataSink {
    private LapList packet;

    /**
     * For each pause index inside the array, subtracts the step from the previous entry from that
     * entry and all later ones, so [0, 5, 105, 110] with jump 2 becomes [0, 5, 5, 10]; an index of
     * 0, or one at or past the length, is skipped.
     */
    private static void removeJumps(double[] distances, ArrayList<Integer> jumps) {

        int nSamples = distances.length;

        for(Integer jump: jumps) {
            if( ( jump > 0 ) && ( jump < nSamples ) ) {
                double dj = distances[jump] - distances[jump - 1];

                for( int j = jump; j < nSamples; ++j) {
                    distances[j] -= dj;
                }
            }
        }
    }

    @Override
    public final void onLaps(LapList packet) {
        this.packet = packet;
    }

    @Override
    public final void onTrackpoints(ArrayList points) {
        // Unchecked view of a raw list, so an element that is not a TrackPointValues fails with
        // ClassCastException in the loop.
        ArrayList<TrackPointValues> samples = points;
        int nSamples = samples.size();

        double [] latitude = new double[nSamples];
        double [] longitude = new double[nSamples];
        double [] altitude = new double[nSamples];
        double [] distance = new double[nSamples];
        double [] time = new double[nSamples];
        double [] cadence = new double[nSamples];
        double [] heartRate = new double[nSamples];

        // Negative until the first speed reading, which becomes the zero for later offsets.
        double zeroDistance = -1.0;

        ArrayList<Integer> jumps = new ArrayList<>();
        boolean isPaused = false;
        // Time origin in ms, negative until the first sample with values, and raised by each pause
        // length.
        double grabbed = -1.0;
        int j = 0;
        double lastTime = -1;

        boolean hasNoDistance = false;

        for( TrackPointValues point : samples ) {
            double time_ms = point.getTime().getMillis();

            boolean noValues = ( ! point.hasAltitude() )
                    && ( ! point.hasPosition() )
                    && ( ! ( point.hasSpeed() || point.hasCadence() ) )
                    && ( ! point.hasDistance() );

            if( noValues ) {
                // Empty samples before the first sample with values are ignored.
                if(grabbed < 0) {

                } else {
                    // Only a second consecutive empty sample moves the origin, by the time since
                    // the previous one, and records j as a pause index. For example, with data at
                    // 0 s, empty samples at 10 s and 40 s, and data at 50 s, grabbed gains 30000
                    // and the last sample gets time 20000 ms.
                    if (isPaused) {
                        grabbed = time_ms - lastTime + grabbed;
                        jumps.add(j);
                    }

                    lastTime = time_ms;

                    isPaused = true;
                }
            } else {
                isPaused = false;

                if(grabbed < 0) {
                    lastTime = time_ms;
                    grabbed = time_ms;
                }

                // A sample more than one hour after lastTime is skipped and lastTime stays
                // unchanged, so later samples are compared with that same earlier time.
                if( (time_ms - lastTime) < (1000*60*60*1)) {
                    double rtime = (time_ms - grabbed);

                    time[j] = rtime;

                    // Only samples with speed or position take slot j; the others just move
                    // lastTime, and the next stored sample overwrites their time[j] entry.
                    if(point.hasSpeed() || point.hasPosition()) {

                        if(point.hasPosition()) {
                            latitude[j] = point.getLatitude();
                            longitude[j] = point.getLongitude();
                        } else {
                            latitude[j] = Double.POSITIVE_INFINITY;
                            longitude[j] = Double.POSITIVE_INFINITY;
                        }

                        if (point.hasAltitude()) {
                            altitude[j] = point.getAltitude();
                        } else {
                            altitude[j] = Double.POSITIVE_INFINITY;
                        }

                        if(point.hasCadence()) {
                            cadence[j] = point.getCadence();
                        } else {
                            cadence[j] = Double.POSITIVE_INFINITY;
                        }

                        if (point.hasDistance()) {
                            // The heartRate array is filled from getDistance().
                            heartRate[j] = point.getDistance();
                        } else {
                            heartRate[j] = Double.POSITIVE_INFINITY;
                        }

                        if(point.hasSpeed()) {
                            double currentDistance = point.getSpeed();

                            if (zeroDistance < 0) {
                                zeroDistance = currentDistance;
                            }

                            // distance[j] holds getSpeed() minus the first such reading; a drop
                            // below the previous entry, or a sample without speed, sets
                            // hasNoDistance.
                            distance[j] = currentDistance - zeroDistance;

                            if ((j > 0) && (distance[j] < distance[j - 1])) {
                                hasNoDistance = true;
                            }
                        } else {
                            hasNoDistance = true;
                            distance[j] = Double.POSITIVE_INFINITY;
                        }

                        ++j;

                        lastTime = time_ms;
                    } else {
                        lastTime = time_ms;
                    }
                } else {
                    AppLog.debug("time gap" + (time_ms - lastTime) / 1000.0);
                }
            }
        }

        // j counts stored samples, so each array is cut to its filled prefix.
        int trimmedLength = j;

        if(trimmedLength != nSamples) {
            latitude = Arrays.copyOf(latitude, trimmedLength);
            longitude = Arrays.copyOf(longitude, trimmedLength);
            altitude = Arrays.copyOf(altitude, trimmedLength);
            time = Arrays.copyOf(time, trimmedLength);
            distance = Arrays.copyOf(distance, trimmedLength);
            cadence = Arrays.copyOf(cadence, trimmedLength);
            heartRate = Arrays.copyOf(heartRate, trimmedLength);
        }

        if(hasNoDistance) {
            distance = cumulativeDistances(latitude, longitude, distance);
            // Pause indices point at slots in the trimmed arrays, because each one was recorded as
            // the slot the next stored sample would take.
            removeJumps(distance, jumps);
        }

        // The getSport() result is passed as the last argument to each series constructor.
        int undersample = getSport();

        LatitudeSeries lats = new LatitudeSeries(latitude, undersample);
        LongitudeSeries lons = new LongitudeSeries(longitude, undersample);
        AltitudeSeries alts = new AltitudeSeries(altitude, undersample);

        TimeSeries times = new TimeSeries(time, undersample);
        DistanceSeries dists = new DistanceSeries(distance, undersample);
        CadenceSeries cadences = new CadenceSeries(cadence, undersample);
        HeartRateSeries heartRates = new HeartRateSeries(heartRate, undersample);

        // Speed and pace come from the distance and time series, not from the raw samples.
        SpeedSeries speeds = new SpeedSeries(dists, times, undersample);
        PaceSeries paces = new PaceSeries(speeds, undersample);

        addSeries(lats);
        addSeries(lons);
        addSeries(alts);

        addSeries(times);
        addSeries(dists);
        addSeries(speeds);
        addSeries(paces);

        addSeries(cadences);
        addSeries(heartRates);

        // Runs only after every series has been added.
        computeStats();
    }
}
