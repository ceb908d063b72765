package com.jaltetix.sportablet.ant.fs;

import com.b.a.a.b;
import com.b.a.a.c;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.course.workflow.WorkflowException;

import java.io.IOException;

/**
 * One phase handler. Replies arrive through handleResponse or handleBurst, and each returns the
 * next phase to run.
 */
interface SyncState {
    SyncPhase handleResponse(Packet packet) throws WorkflowException, IOException;
    SyncPhase handleBurst(BurstAssembler burst) throws b, c, IOException;
    void prepare() throws b, c;
    SyncPhase advance() throws b, c;
    void cleanup();
    boolean expectsReply();
    void retry() throws b, c;
}
