/*
 * Defines one step of an ANT-FS sync. prepare and advance start the step, handleResponse and
 * handleBurst consume replies and return the next phase, retry resends after a failure, and
 * cleanup releases partial work.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.course.workflow.WorkflowException;

import java.io.IOException;

interface SyncState {
    SyncPhase handleResponse(Packet packet) throws WorkflowException, IOException;
    SyncPhase handleBurst(BurstAssembler burst) throws AntRemoteException, AntServiceNotConnectedException, IOException;
    void prepare() throws AntRemoteException, AntServiceNotConnectedException;
    SyncPhase advance() throws AntRemoteException, AntServiceNotConnectedException;
    void cleanup();
    /**
     * Returns true for the product, runs, laps, tracks and finish steps, and false for the
     * directory, file and store steps.
     */
    boolean expectsReply();
    void retry() throws AntRemoteException, AntServiceNotConnectedException;
}
