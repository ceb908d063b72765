/*
 * Link-search state that repeatedly broadcasts a link request carrying the value stored in
 * host.txPower and the channel's periodIndex, with txPower taken from a fixed list of 16 values.
 * Each value gets up to three requests; after that the index moves on, wrapping to the start, and
 * the search restarts from SetPeriod. An idle period with client device state 0 triggers the next
 * request, any other state moves on to GetSerialNumber, and more than 50 receive failures also
 * trigger a new request.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntInterfaceException;
import com.jaltetix.log.AppLog;

final class TryLinkingState extends LinkState
{
        final AntFsChannel host;
        private int tryCount;
        private int freqIndex;
        private int rxFailCount;

        private TryLinkingState(AntFsChannel link)
        {
                super(link, (byte) 0);
                this.tryCount = 0;
                this.freqIndex = 0;
                this.rxFailCount = 0;
                host = this.link;
        }

        TryLinkingState(AntFsChannel link, byte unused)
        {
                this(link);
        }

        private SearchStep linkOnNextFreq() throws AntInterfaceException
        {
                SearchStep result = SearchStep.TryLinking;
                byte[] freqs = new byte[]
                {3, 7, 15, 20, 25, 29, 34, 40, 45, 49, 54, 60, 65, 70, 75, 80};
                // Cleared on every attempt, so the failure limit counts only failures since the
                // latest request.
                this.rxFailCount = 0;

                if (this.tryCount < 3)
                {
                        host.txPower = freqs[freqIndex];
                        host.showStatus("try linking - freq: " + host.txPower);
                        AppLog.debug("freq: " + host.txPower + " period: " + host.channelPeriod);
                        byte[] eqMsg = new byte[]
                        {0x44, 0x02, host.txPower, host.periodIndex, 35, 35, 35, 35,};
                        host.antChannel.ANTSendBroadcastData(host.channelNumber, eqMsg);
                        this.tryCount++;
                }
                else
                {
                        host.showStatus("restart search, will link on another freq");
                        this.tryCount = 0;
                        // Example: after three requests on index 15 the index becomes 16, equal to
                        // the list length, and wraps to 0; the new value is not sent here.
                        this.freqIndex++;
                        if (freqIndex == freqs.length)
                        {
                                freqIndex = 0;
                        }
                        // restart
                        result = SearchStep.SetPeriod;
                        AppLog.warn("restart from setperiod");
                }
                return result;
        }

        /**
         * The burst is not inspected; the state stays TryLinking until onIdle decides otherwise.
         */
        public final SearchStep handleResponse(BurstAssembler burst)
        {
                // TODO check response
                return SearchStep.TryLinking;
        }

        public final void reset() throws AntInterfaceException
        {
                // linkOnNextFreq then sends at once, so the first request after a reset counts as
                // try one.
                this.tryCount = 0;
                // restart the linking
                linkOnNextFreq();
        }

        public final SearchStep onIdle() throws AntInterfaceException
        {
                if (host.clientState.deviceState == 0)
                {
                        // try again, on next freq
                        return linkOnNextFreq();
                }
                return SearchStep.GetSerialNumber;
        }

        public final SearchStep moveFreq() throws AntInterfaceException
        {
                final byte channelNumber = host.channelNumber;
                final byte txPower = host.txPower;
                AppLog.debug("move to freq: " + txPower);
                // Applies the value chosen by the last linkOnNextFreq call as the channel's radio
                // frequency.
                host.antChannel.setRadioFrequency(channelNumber, txPower);
                return SearchStep.TryLinking;
        }

        public final void onRxFail() throws AntInterfaceException
        {
                AppLog.warn("rx fail in TryLinking");
                this.rxFailCount++;

                if (this.rxFailCount > 50)
                {
                        AppLog.warn("retry link from rx fail");
                        linkOnNextFreq();
                }
        }
}
