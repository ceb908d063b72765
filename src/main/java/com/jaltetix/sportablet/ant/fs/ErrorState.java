/*
 * Terminal failure step. Entering it reports the failure to the driver, every later event keeps
 * the machine in Error, and receive failures are ignored.
 */
package com.jaltetix.sportablet.ant.fs;

final class ErrorState extends LinkState {
    final AntFsChannel channel;

    private ErrorState(AntFsChannel channel) {
        super(channel, (byte) 0);
        this.channel = channel;
    }

    ErrorState(AntFsChannel channel, byte b) {
        this(channel);
    }

    @Override
    public final void reset() {
        this.channel.reportFailure();
    }

    @Override
    public final SearchStep handleResponse(BurstAssembler burst) {
        return SearchStep.Error;
    }

    @Override
    public final SearchStep onIdle() {
        return SearchStep.Error;
    }

    @Override
    public final SearchStep moveFreq() {
        return SearchStep.Error;
    }

    @Override
    public final void onRxFail() {
    }
}
