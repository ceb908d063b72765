/*
 * Branch condition that returns true, and logs the result, when the course record table defines a
 * nonzero run record type.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.sportablet.transfer.BranchState;

public final class RunBasedWorkflow extends BranchState {
    public RunBasedWorkflow(CourseState context) {
        super(context);
    }

    @Override
    protected final boolean evaluateCondition() {
        boolean runBased = (RecordTypeTable.courseRecords.runRecordType != 0);
        AppLog.debug ("run-based workflow: " + runBased);
        return runBased;
    }
}
