/*
 * Requests tracks once and passes every reply packet to a BulkActivityWriter that shares the
 * CourseState. When the writer is done, the number of new activities is copied into the owner's
 * config and the sync moves to Done; until then it stays in ReceiveTracks. Bursts are logged as
 * errors and end the sync.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.course.workflow.BulkActivityWriter;
import com.jaltetix.sportablet.course.workflow.CourseState;
import com.jaltetix.sportablet.course.workflow.WorkflowException;

import java.io.IOException;

final class TracksState implements SyncState {
    public TracksState(AntFsLink owner, CourseState context, TransferListener cb) {
        this.owner = owner;
        tracksReader = new BulkActivityWriter(context);
        tracksReader.setListener(cb);
    }

    @Override
    public final SyncPhase handleResponse(Packet packet) throws WorkflowException, IOException {
        tracksReader.handlePacket(packet);
        SyncPhase next;
        if (tracksReader.isDone()) {
            // The shared context's newActivityCount becomes owner.config.count, which plays the
            // role data.count has on the file path.
            owner.config.count = tracksReader.getContext().newActivityCount;
            next = SyncPhase.Done;
        } else {
            next = SyncPhase.ReceiveTracks;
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
            owner.showStatus("requesting Tracks");
            // PacketFactory builds the request from the given short, and it is sent over the owner
            // link.
            PacketFactory.createRequest((short) 6).send(owner);
        }
        return SyncPhase.ReceiveTracks;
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

    private BulkActivityWriter tracksReader;
    private boolean started;

}
