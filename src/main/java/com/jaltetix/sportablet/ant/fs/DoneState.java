/*
 * Terminal step after authentication. Entering it calls onAuthenticated, and every later event
 * keeps the machine in Done. Only assign, which restarts at Search, moves it out.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;

final class DoneState extends LinkState {
    final AntFsChannel channel;

    private DoneState(AntFsChannel channel) {
        super(channel, (byte) 0);
        this.channel = channel;
    }

    DoneState(AntFsChannel channel, byte b) {
        this(channel);
    }

    @Override
    public final void reset() throws AntRemoteException, AntServiceNotConnectedException {
        this.channel.onAuthenticated();
    }

    @Override
    public final SearchStep handleResponse(BurstAssembler burst) {
        return SearchStep.Done;
    }

    @Override
    public final SearchStep onIdle() {
        return SearchStep.Done;
    }

    @Override
    public final SearchStep moveFreq() {
        return SearchStep.Done;
    }

    /**
     * Receive failures are ignored once the link is done.
     */
    @Override
    public final void onRxFail() {
    }
}
