/*
 * Requests laps once and passes every reply packet to a LapsWorkflow that shares the given
 * CourseState. When the workflow is done, the step moves to ReceiveTracks if the context's
 * newActivityCount is above zero, and to Done otherwise. Until then it stays in ReceiveLaps. A
 * burst is logged as an error and ends the sync.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.course.workflow.CourseState;
import com.jaltetix.sportablet.course.workflow.LapsWorkflow;
import com.jaltetix.sportablet.course.workflow.WorkflowException;

import java.io.IOException;

final class LapsState implements SyncState {
    public LapsState(AntFsLink owner, CourseState context, TransferListener cb) {
        this.owner = owner;
        lapsReader = new LapsWorkflow(context);
        lapsReader.setListener(cb);
    }

    @Override
    public final SyncPhase handleResponse(Packet packet) throws WorkflowException, IOException {
        // One packet may carry only part of the laps data; isDone tells whether the workflow has
        // everything it needs.
        lapsReader.handlePacket(packet);
        SyncPhase next;
        if (lapsReader.isDone()) {
            // The count comes from the CourseState shared with the other workflow steps. A count
            // of 2 leads on to tracks, while 0 skips them.
            if (lapsReader.getContext().newActivityCount > 0) {
                next = SyncPhase.ReceiveTracks;
            } else {
                next = SyncPhase.Done;
            }
        } else {
            next = SyncPhase.ReceiveLaps;
        }
        return next;
    }

    @Override
    public final SyncPhase handleBurst(BurstAssembler burst) {
        AppLog.error("invalid processBurst in" + getClass().getCanonicalName());
        // Bursts are not expected in this packet-based step, so one is logged and the sync ends.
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
            owner.showStatus("requesting laps");
            // PacketFactory builds the request from the given short, and it is sent over the owner
            // link.
            PacketFactory.createRequest((short) 117).send(owner);
        }
        return SyncPhase.ReceiveLaps;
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
    private LapsWorkflow lapsReader;
    private boolean started;

}
