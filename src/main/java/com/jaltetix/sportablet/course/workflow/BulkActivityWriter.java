/*
 * Downloads track data in reply to list request 6 and stores each track against the runs gathered
 * earlier in CourseState.runs, without creating runs itself. A header packet (type 99) flushes the
 * previous track and makes the header current. Single points (type 34) and pages of points (type
 * 1510) are appended as byte arrays to an in-memory object stream. execute flushes the last track.
 * Progress is measured against the CourseState trackCount computed when the activity list was
 * filtered.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.packet.record.PageRecord;
import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.packet.value.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class BulkActivityWriter extends ListWorkflow {
    /**
     * Static, so all instances share it; each constructor resets it to 0. It counts the pages
     * received.
     */
    private static int batchCount;

    private ByteArrayOutputStream trackBytes;
    private ObjectOutputStream trackStream;

    private int trackNumber;
    private Element currentTrack;
    private int pointsInTrack;

    public BulkActivityWriter(CourseState state) {
        super(state);
        batchCount = 0;
    }

    private void writePoint(byte[] point) throws IOException {
        trackStream.writeObject(point);
    }

    private void flushTrack() throws IOException {
        if (trackBytes == null)
            AppLog.warn("empty track discarded");
        else {
            // The Integer 0 after the point arrays marks the end of the track.
            trackStream.writeObject(0);
            trackStream.close();
            byte[] track = trackBytes.toByteArray();
            context.database.storeTrackForList(currentTrack, track,
                    RecordTypeTable.courseRecords.trackHeaderRecordType,
                    RecordTypeTable.courseRecords.trackRecordType,
                    ((CourseState) state).runs);
            trackBytes.close();
            trackBytes = null;
            trackStream = null;
        }
    }

    @Override
    protected final void handleItem(Packet p) throws IOException {
        // Created on whichever packet follows a flush, including a header, so the stream already
        // exists when that track's first point is written.
        if (trackBytes == null) {
            trackBytes = new ByteArrayOutputStream();
            trackStream = new ObjectOutputStream(trackBytes);
        }
        if (p.type == 99) {
            // terminates current track and start new one
            if (currentTrack != null) {
                flushTrack();
                pointsInTrack = 0;
            }
            currentTrack = (Element)p;
            trackNumber++;
            AppLog.debug("Track " + trackNumber + ", track index " + (int) currentTrack.getId());
            reportProgress ("reading activity " + trackNumber, trackNumber, ((CourseState) state).trackCount);
        } else if (p.type == 34) {
            writePoint(p.data);
            pointsInTrack++;
        } else if (p.type == 1510) {
            PageRecord page = (PageRecord)p;
            batchCount++;
            // The page's offset is used as its point count, and each slice is one point. Example:
            // an offset of 3 writes slices 0, 1 and 2.
            for(int i = 0, pCount = page.offset; i < pCount; i++) {
                writePoint(page.slice(i));
                pointsInTrack++;
            }
        } else
            AppLog.debug("what?");
    }

    @Override
    protected final void execute() throws IOException {
        flushTrack();
    }

    @Override
    protected final Frame createListRequest() {
        return new ShortCommand((short) 6);
    }
}
