/*
 * Identity step. On entry and after each receive failure, it sends an acknowledged request. The
 * device id in the burst reply decides the path: a stored pairing key for that id leads to
 * SendKey, and none leads to Authorize. Beacons with state 0 go back to Search, and state 2 jumps
 * to Done.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntInterfaceException;
import com.jaltetix.log.AppLog;

final class GetSerialNumberState extends LinkState {
    final AntFsChannel channel;

    private GetSerialNumberState(AntFsChannel channel) {
        super(channel, (byte) 0);
        this.channel = channel;
    }

    GetSerialNumberState(AntFsChannel channel, byte b) {
        this(channel);
    }

    @Override
    public final void reset() throws AntInterfaceException {
        this.channel.showStatus("getting serial number");
        requestSerialNumber();
    }

    @Override
    public final SearchStep onIdle() {
        if (this.channel.clientState.deviceState == 0) {
            return SearchStep.Search;
        }
        if (this.channel.clientState.deviceState == 1) {
            return SearchStep.GetSerialNumber;
        }
        if (this.channel.clientState.deviceState == 2) {
            AppLog.warn("Entering transport from GetSerialNumber");
            return SearchStep.Done;
        }
        return SearchStep.GetSerialNumber;
    }

    @Override
    public final SearchStep moveFreq() {
        return SearchStep.GetSerialNumber;
    }

    @Override
    public final void onRxFail() throws AntInterfaceException {
        requestSerialNumber();
    }

    private void requestSerialNumber() throws AntInterfaceException {
        AppLog.debug("reqSN");
        this.channel.antChannel.ANTSendAcknowledgedData(this.channel.channelNumber, new byte[]{(byte) 68, (byte) 4, (byte) 1, (byte) 0, (byte) 35, (byte) 35, (byte) 35, (byte) 35});
    }

    @Override
    public final SearchStep handleResponse(BurstAssembler burst) {
        // The device id is kept in driver.startTime, which is also the key AuthorizeState uses to
        // save a new pairing key.
        AuthResponse authResponse = new AuthResponse(burst);
        this.channel.driver.startTime = authResponse.deviceId;
        this.channel.passkey = this.channel.driver.database.loadPairingKey(this.channel.driver.startTime);
        return this.channel.passkey != null ? SearchStep.SendKey : SearchStep.Authorize;
    }
}
