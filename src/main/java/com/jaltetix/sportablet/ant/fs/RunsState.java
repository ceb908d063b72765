/*
 * Requests the run list once and passes each reply packet to an ActivitiesWorkflow on the shared
 * CourseState. The step stays in ReceiveRuns until the workflow is done, then moves to
 * ReceiveLaps. Bursts are logged as errors and end the sync with Done.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.course.workflow.ActivitiesWorkflow;
import com.jaltetix.sportablet.course.workflow.CourseState;
import com.jaltetix.sportablet.course.workflow.WorkflowException;

import java.io.IOException;

final class RunsState implements SyncState {
    public RunsState(AntFsLink owner, CourseState context, TransferListener cb) {
        this.owner = owner;
        runsReader = new ActivitiesWorkflow(context);
        runsReader.setListener(cb);
    }

    @Override
    public final SyncPhase handleResponse(Packet packet) throws WorkflowException, IOException {
        // One packet may hold only part of the run list, so the step finishes only when isDone
        // reports that the workflow is complete.
        runsReader.handlePacket(packet);
        SyncPhase next;
        if (runsReader.isDone()) {
            next = SyncPhase.ReceiveLaps;
        } else {
            next = SyncPhase.ReceiveRuns;
        }
        return next;
    }

    @Override
    public final SyncPhase handleBurst(BurstAssembler burst) {
        AppLog.error("invalid processBurst in" + getClass().getCanonicalName());
        // A burst is not expected in this packet-based step; it is logged and the sync ends.
        return SyncPhase.Done;
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final SyncPhase advance() throws AntRemoteException, AntServiceNotConnectedException {
        // started guards the request, so repeated advance calls while waiting for replies do not
        // send it again.
        if (!started) {
            started = true;
            owner.showStatus("requesting runs");
            // PacketFactory builds the request from the given short, and it is sent over the owner
            // link.
            PacketFactory.createRequest((short) 450).send(owner);
        }
        return SyncPhase.ReceiveRuns;
    }

    @Override
    public final void cleanup() {
    }

    @Override
    public final boolean expectsReply() {
        return true;
    }

    @Override
    public final void retry() {
    }

    final AntFsLink owner;

    private ActivitiesWorkflow runsReader;
    private boolean started;

}
