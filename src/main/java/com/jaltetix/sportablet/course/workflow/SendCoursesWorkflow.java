/*
 * Builds one outgoing frame per createRequest call and ignores every reply. Because isAsync
 * returns true, the session checks isFinished after each completed write and asks for another
 * frame while it returns true. isFinished is the negation of isDone, and step 11 is where start()
 * is called.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.record.PositionRecordSignal;
import com.jaltetix.sportablet.course.Track;
import com.jaltetix.sportablet.course.data.CourseInfo;
import com.jaltetix.sportablet.course.data.CourseLap;
import com.jaltetix.sportablet.course.data.CoursePoint;
import com.jaltetix.sportablet.course.packet.CourseLapPacket;
import com.jaltetix.sportablet.course.packet.CoursePacket;
import com.jaltetix.sportablet.course.packet.CoursePointPacket;
import com.jaltetix.sportablet.course.packet.CourseTrackDataPacket;
import com.jaltetix.sportablet.course.packet.CourseTrackHeaderPacket;
import com.jaltetix.sportablet.course.packet.RecordCountPacket;
import com.jaltetix.sportablet.course.packet.TransferCompletePacket;

/**
 * Sends courses, laps, tracks and POIs in turn, each phase as a count (RecordCountPacket), the
 * items, then a transfer-complete packet; step indexes the phase.
 */
public final class SendCoursesWorkflow extends StatefulWorkflow {
    /**
     * Each count is read from its state list size when that phase's count frame is built, then
     * cast to short.
     */
    private short courseCount;
    private short coursesSent;
    private short lapCount;
    private int lapsSent;
    private short trackCount;
    private int tracksSent;
    private short poiCount;
    private int poisSent;

    /**
     * In step 7, inTrack is false while the current track's header is due and true while its
     * points are being sent; pointIndex is the next point to send.
     */
    private boolean inTrack;
    /**
     * Steps 0, 3, 6 and 9 send a count frame; steps 1, 4, 7 and 10 send the items; steps 2, 5, 8
     * and 11 send a completion frame. An empty list skips its item step.
     */
    private int step = 0;
    private int pointIndex;

    public SendCoursesWorkflow(CourseData context) {
        super(context);
    }

    /**
     * Called after a track's last frame. After the final track, step moves to 8.
     */
    private void finishTrack() {
        tracksSent++;
        if (tracksSent == trackCount)
            step++;
    }

    @Override
    public final void handlePacket(Packet inbound) {
        // do nothing
    }

    @Override
    public final Frame createRequest() {
        Frame out = null;
        if (step == 0) {
            report ("Sending courses");

            courseCount = (short)((CourseData) state).courses.size();
            out = new RecordCountPacket(courseCount);
            step ++;
            // Example: with no courses, step goes from 0 to 2, so the next call sends completion
            // 561 and never reads courses.get(0).
            if (courseCount == 0)
                step++;
        } else if (step == 1) {
            CourseInfo course = (CourseInfo) ((CourseData) state).courses.get(coursesSent);
            out = new CoursePacket(course);
            coursesSent++;
            report ("sending course " + coursesSent);
            if (coursesSent == courseCount)
                step ++;
        } else if (step == 2) {
            report (coursesSent + " courses sent");
            out = new TransferCompletePacket((short) 561);
            step ++;
        } else if (step == 3) {
            report ("Sending course laps");

            lapCount = (short)((CourseData) state).courseLaps.size();
            out = new RecordCountPacket(lapCount);
            step ++;
            if (lapCount == 0)
                step++;
        } else if (step == 4) {
            CourseLap lap = (CourseLap) ((CourseData) state).courseLaps.get(lapsSent);
            out = new CourseLapPacket(lap);
            lapsSent++;
            report ("sending lap " + lapsSent);
            if (lapsSent == lapCount)
                step ++;
        } else if (step == 5) {
            report (lapsSent + " laps sent");
            out = new TransferCompletePacket((short) 562);
            step ++;
        } else if (step == 6) {
            report ("Sending course tracks");

            trackCount = (short)((CourseData) state).tracks.size();
            out = new RecordCountPacket(trackCount);
            step ++;
            if (trackCount == 0)
                step++;
        } else if (step == 7) {
            Track track = (Track) ((CourseData) state).tracks.get(tracksSent);

            if (!inTrack) {
                // The progress total is twice state.trackCount plus one. Example: with
                // state.trackCount 4, the first track reports 5 of 9.
                reportProgress("sending track " + (tracksSent + 1),
                        ((CourseData) state).trackCount + tracksSent + 1,
                        ((CourseData) state).trackCount * 2 + 1);
                CourseTrackHeaderPacket header = new CourseTrackHeaderPacket(track.header);
                out = header;
                // A track with no points is finished by its header alone; otherwise later calls
                // send its points one at a time.
                if (track.points.size() > 0) {
                    inTrack = true;
                    pointIndex = 0;
                } else
                    finishTrack();
            } else {
                PositionRecordSignal point = (PositionRecordSignal) track.points.get(pointIndex);
                CourseTrackDataPacket pointPacket = new CourseTrackDataPacket(point);
                out = pointPacket;
                pointIndex++;
                // After the last point, inTrack is cleared so the next call sends the next track's
                // header.
                if (pointIndex == track.points.size()) {
                    inTrack = false;
                    finishTrack();
                }
            }
        } else if (step == 8) {
            report (tracksSent + " tracks sent");
            out = new TransferCompletePacket((short) 564);
            step ++;
        } else if (step == 9) {
            report ("Sending course POIs");

            poiCount = (short)((CourseData) state).points.size();
            out = new RecordCountPacket(poiCount);
            step ++;
            if (poiCount == 0)
                step++;
        } else if (step == 10) {
            CoursePoint poi = (CoursePoint) ((CourseData) state).points.get(poisSent);
            out = new CoursePointPacket(poi);
            poisSent++;
            report ("sending POI " + poisSent);
            if (poisSent == poiCount)
                step ++;
        } else if (step == 11) {
            // start() runs before the final completion frame is returned. From step 12 on,
            // createRequest returns null.
            start();
            report (poisSent + " POIs sent");
            out = new TransferCompletePacket((short) 563);
            step ++;
        }
        return out;
    }

    @Override
    public final boolean isAsync() { return true; }

    /**
     * The session writes this workflow's next frame while this returns true and moves to the next
     * workflow once it returns false.
     */
    @Override
    public final boolean isFinished() throws WorkflowException {
        return !isDone();
    }
}
