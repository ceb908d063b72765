/*
 * First step: entering it only shows a status. The first beacon or burst moves on to SetPeriod,
 * completed transmissions keep it in Search, and receive failures are ignored.
 */
package com.jaltetix.sportablet.ant.fs;

final class SearchState extends LinkState {
    final AntFsChannel channel;

    private SearchState(AntFsChannel channel) {
        super(channel, (byte) 0);
        this.channel = channel;
    }

    SearchState(AntFsChannel channel, byte b) {
        this(channel);
    }

    @Override
    public final void reset() {
        this.channel.showStatus("trying to connect");
    }

    @Override
    public final SearchStep onIdle() {
        return SearchStep.SetPeriod;
    }

    @Override
    public final SearchStep handleResponse(BurstAssembler burst) {
        return SearchStep.SetPeriod;
    }

    @Override
    public final SearchStep moveFreq() {
        return SearchStep.Search;
    }

    @Override
    public final void onRxFail() {
    }
}
