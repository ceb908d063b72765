/*
 * Downloads tracks in reply to list request 6 and stores each one as a new run with a single lap
 * and its track data. A header packet (type 99) calls startTrack, which flushes the previous track
 * and resets the per-track timing. Each point packet (type 34) is written as a raw byte array to
 * an in-memory object stream that openStream creates lazily. flushTrack writes a terminator,
 * stores the run and the track under one key, and drops the buffer. execute flushes the last
 * track. Points without real times get generated times one minute apart starting from now, and
 * with the autoSplit preference a gap of more than one hour starts a new track.
 */
package com.jaltetix.sportablet.course.workflow;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.packet.record.EmptyRunRecord;
import com.jaltetix.packet.record.LapData;
import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.packet.record.SerializedLap;
import com.jaltetix.packet.value.Element;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.packet.value.TrackPointValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class ActivityWriter extends ListWorkflow {
    /**
     * One zero-length array is shared by the EmptyRunRecord key that each flushTrack call builds.
     */
    private static byte[] emptyKey = new byte[0];
    /**
     * Its millis value is compared with a track's first point to detect points that carry no real
     * time.
     */
    private static Timestamp noTime =  new Timestamp(-1);

    private ByteArrayOutputStream trackBytes;
    private ObjectOutputStream trackStream;

    private int trackNumber;
    private Element currentTrack;
    private long trackStartTime;
    private long lastTime;
    private boolean timeAbsent;
    private Timestamp timeSource;
    private boolean autoSplit;

    public ActivityWriter(CourseState state) {
        super(state);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(state.context);
        autoSplit = preferences.getBoolean("autoSplit", false);
    }

    private void startTrack(Element track) throws IOException {
        if (currentTrack != null)
            flushTrack();

        // -1 marks "not yet known", so the first point sets the start time and no gap is measured
        // before it; the first point also tells whether this track's points carry real times.
        trackStartTime = -1L;
        lastTime = -1L;
        timeAbsent = false;

        currentTrack = track;
        trackNumber++;
        AppLog.debug("Track " + trackNumber + ", track index " + (int) currentTrack.getId());
        // The total is an estimate, since the number of tracks is not known in advance. For n=1 it
        // is ceil(1 / (2*atan(0.1)/π)) = ceil(15.75) = 16; for n=10 it is 10 / 0.5 = 20. The total
        // always stays at least n+1.
        reportProgress ("reading activity " + trackNumber,
                trackNumber,
                Math.max((int)Math.ceil(trackNumber / ((2 * Math.atan((double) trackNumber / 10)) / Math.PI)), trackNumber + 1));
    }

    private void openStream() throws IOException {
        // Created only once per track. flushTrack sets trackBytes to null, so the next point gets
        // a new stream. A header with no points leaves it null, and that track is then discarded
        // with a warning.
        if (trackBytes == null) {
            trackBytes = new ByteArrayOutputStream();
            trackStream = new ObjectOutputStream(trackBytes);
        }
    }

    private void flushTrack() throws IOException {
        if (trackBytes == null)
            AppLog.warn("empty track discarded");
        else {
            // The autoboxed Integer 0 follows the point byte arrays and marks the end of the
            // track's points.
            trackStream.writeObject(0);
            trackStream.close();
            byte[] track = trackBytes.toByteArray();
            EmptyRunRecord key = new EmptyRunRecord(emptyKey);
            LapData lapData = new LapData();
            lapData.startTime = trackStartTime;
            byte[] lap = lapData.toBytes();
            // The run's lap starts at trackStartTime. The track is stored, and newActivityCount is
            // incremented, only when storeUsbRun reports that the run was stored; the same key
            // links the track to that run.
            boolean stored = context.database.storeUsbRun(key, new SerializedLap((short) 149, lap),
                    trackStartTime, state.startTime, RecordTypeTable.courseRecords.runRecordType,
                    RecordTypeTable.courseRecords.lapRecordType);
            if (stored) {
                state.newActivityCount++;
                context.database.storeTrackForRun(currentTrack, track,
                        RecordTypeTable.courseRecords.trackHeaderRecordType,
                        RecordTypeTable.courseRecords.trackRecordType,
                        key);
            }
            trackBytes.close();
            trackBytes = null;
            trackStream = null;
        }
    }

    @Override
    protected final void handleItem(Packet p) throws IOException {
        if (p.type == 99) {
            // termina sessione corrente e inizia nuova
            startTrack((Element) p);
        } else if (p.type == 34) {
            openStream();
            byte[] data = p.data;
            TrackPointValues asTrackPoint = Packet.createTrackpoint(data, RecordTypeTable.courseRecords.trackRecordType);
            if (trackStartTime == -1L) {
                trackStartTime = asTrackPoint.getTime().getMillis();
                // When the first point's time equals the noTime marker, the whole track is treated
                // as having no times, and the start time becomes the current time.
                if (trackStartTime == noTime.getMillis())
                {
                    timeAbsent = true;
                    timeSource = Timestamp.now();
                    trackStartTime = timeSource.getMillis();
                    AppLog.warn("time absent, will be set to now");
                }
            }
            // Example: three timeless points get now, now+1 min and now+2 min, because timeSource
            // advances after each point.
            if (timeAbsent) {
                asTrackPoint.setTimestamp(timeSource);
                timeSource = timeSource.plusMinute();
            }
            long ts = asTrackPoint.getTime().getMillis();
            // Example: with lastTime at 10:00 and ts at 11:30 the gap is 90 min, which exceeds 60
            // min, so a split happens. The lastTime check stops the first point of a track from
            // splitting. startTrack flushes and nulls the stream, so openStream must run again.
            // trackStartTime is set here because startTrack reset it to -1.
            if(autoSplit && (ts - lastTime > 60*60*1000) && (lastTime != -1L)) {
                AppLog.warn("time gap - creating new track");
                startTrack(currentTrack.getNext());
                openStream();
                trackStartTime = ts;
            }
            lastTime = ts;

            trackStream.writeObject(data);
        }
    }

    @Override
    protected final void execute() throws IOException {
        // No further header arrives after the last track, so it has to be flushed here.
        flushTrack();
    }

    @Override
    protected final Frame createListRequest() {
        return new ShortCommand((short) 6);
    }
}
