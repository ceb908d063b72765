/*
 * Requests the lap list with command 117, collects each lap packet (type 149) into a LapList, and
 * logs any other packet. execute saves the runs gathered earlier in CourseState.runs together with
 * these laps, using the session start time. It records how many runs were newly stored in
 * newActivityCount and calls clearNext when none were new.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.c.command.ShortCommand;
import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.packet.value.Values;
import com.jaltetix.sportablet.course.LapList;

public final class LapsWorkflow extends ListWorkflow {
    private LapList lapList;
    private int lapCount;

    public LapsWorkflow(CourseState context) {
        super(context);
        lapList = new LapList();
    }

    @Override
    protected final void handleItem(Packet p) {
        if (p.type == 149) {
            lapList.add((Values) p);
            lapCount++;
            report("receiving lap " + lapCount);
        } else
            AppLog.warn("unexpected packet in Laps Workflow");
    }

    @Override
    protected final void execute() {
        report(lapCount + " laps found");
        // saveRuns returns the number of runs newly stored; that count is reported and also kept
        // in state.
        int stored = context.database.saveRuns(((CourseState) state).runs, lapList,
                ((CourseState) state).startTime, RecordTypeTable.courseRecords.runRecordType,
                RecordTypeTable.courseRecords.lapRecordType);
        report(stored + " new activities");
        ((CourseState) state).newActivityCount = stored;
        if (stored == 0)
            clearNext();
    }

    @Override
    protected final Frame createListRequest() {
        report("requesting laps");
        return new ShortCommand((short) 117);
    }
}
