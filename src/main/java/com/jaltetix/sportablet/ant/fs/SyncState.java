package com.jaltetix.sportablet.ant.fs;

import com.antlink.radio.errors.RadioCommandException;
import com.antlink.radio.errors.RadioNotConnectedException;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.course.workflow.WorkflowException;

import java.io.IOException;

/**
 * One phase handler. Replies arrive through handleResponse or handleBurst, and each returns the
 * next phase to run.
 */
interface SyncState {
    SyncPhase handleResponse(Packet packet) throws WorkflowException, IOException;
    SyncPhase handleBurst(BurstAssembler burst) throws RadioCommandException, RadioNotConnectedException, IOException;
    void prepare() throws RadioCommandException, RadioNotConnectedException;
    SyncPhase advance() throws RadioCommandException, RadioNotConnectedException;
    void cleanup();
    boolean expectsReply();
    void retry() throws RadioCommandException, RadioNotConnectedException;
}
