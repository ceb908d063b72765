/*
 * Period step. On entry and after a receive failure, it sets the channel period from a fixed
 * table. It moves on to TryLinking at the next beacon or completed transmission, while a burst
 * keeps it here.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntInterfaceException;
import com.jaltetix.log.AppLog;

final class SetPeriodState extends LinkState {
    final AntFsChannel channel;

    private SetPeriodState(AntFsChannel channel) {
        super(channel, (byte) 0);
        this.channel = channel;
    }

    SetPeriodState(AntFsChannel channel, byte b) {
        this(channel);
    }

    private void setPeriod(byte index) throws AntInterfaceException {
        // A zero entry means no period call is made; index 4 gives 4096.
        short[] periods = new short[]{(short) -1, Short.MIN_VALUE, (short) 16384, (short) 8192, (short) 4096, (short) 0, (short) 0, (short) 0};
        // the requested index is only logged; the period at index 4 is always used
        this.channel.periodIndex = (byte) 4;
        AppLog.debug("setPeriod " + index + "; using periodIndex = " + this.channel.periodIndex);
        if (this.channel.periodIndex > (byte) 4) {
            AppLog.debug("invalid period");
        }
        short period = periods[this.channel.periodIndex];
        // With period 0, the channel keeps the period set during the base setup chain.
        if (period != (short) 0) {
            this.channel.antChannel.ANTSetChannelPeriod(this.channel.channelNumber, period);
        }
    }

    @Override
    public final void reset() throws AntInterfaceException {
        this.channel.showStatus("setting channel period");
        setPeriod(this.channel.clientState.periodIndex);
    }

    @Override
    public final SearchStep onIdle() {
        return SearchStep.TryLinking;
    }

    @Override
    public final SearchStep handleResponse(BurstAssembler burst) {
        return SearchStep.SetPeriod;
    }

    @Override
    public final SearchStep moveFreq() {
        return SearchStep.TryLinking;
    }

    @Override
    public final void onRxFail() throws AntInterfaceException {
        AppLog.warn("rx fail in SetPeriod");
        setPeriod(this.channel.clientState.periodIndex);
    }
}
