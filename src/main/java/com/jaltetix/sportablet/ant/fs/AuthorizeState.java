/*
 * Pairing step. On entry it asks the user to confirm on the device and sends a pairing request
 * burst. The burst reply leads either to SendKey, with the received key stored, or to Error. A
 * receive failure resends the request only until a transmission has completed. Beacons send the
 * machine back to Search or on to Done according to the peer's deviceState.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;

final class AuthorizeState extends LinkState {
    final AntFsChannel channel;
    /**
     * Once set, later receive failures no longer resend the request; nothing in this class clears
     * it.
     */
    private boolean txCompleted;

    private AuthorizeState(AntFsChannel channel) {
        super(channel, (byte) 0);
        this.channel = channel;
    }

    AuthorizeState(AntFsChannel channel, byte b) {
        this(channel);
    }

    @Override
    public final void reset() throws AntRemoteException, AntServiceNotConnectedException {
        this.channel.showStatus("Pairing requested, please confirm on device");
        AppLog.debug("request pairing");
        this.channel.antChannel.ANTSendBurstTransfer(this.channel.channelNumber, new byte[]{(byte) 68, (byte) 4, (byte) 2, (byte) 8, (byte) 35, (byte) 35, (byte) 35, (byte) 35, (byte) 83, (byte) 112, (byte) 111, (byte) 114, (byte) 116, (byte) 97, (byte) 98, (byte) 108});
    }

    @Override
    public final SearchStep onIdle() {
        // deviceState 1 keeps waiting for the reply, and unknown values also stay in Authorize.
        if (this.channel.clientState.deviceState == 0) {
            return SearchStep.Search;
        }
        if (this.channel.clientState.deviceState == 1) {
            return SearchStep.Authorize;
        }
        if (this.channel.clientState.deviceState == 2) {
            AppLog.warn("Entering transport from Authorize");
            return SearchStep.Done;
        }
        return SearchStep.Authorize;
    }

    @Override
    public final SearchStep handleResponse(BurstAssembler burst) {
        AuthResponse authResponse = new AuthResponse(burst);
        // Only status 1 counts as acceptance. An empty reply leaves status 0 and goes to Error.
        if (authResponse.status == (byte) 1) {
            this.channel.passkey = authResponse.passkey;
            // The key is stored under driver.startTime, which GetSerialNumberState set to the
            // device id, so a later session can find it there.
            this.channel.driver.database.storePairingKey(this.channel.driver.startTime, this.channel.passkey);
            return SearchStep.SendKey;
        }
        this.channel.driver.workflow.showMessage("Authorization rejected");
        return SearchStep.Error;
    }

    @Override
    public final SearchStep moveFreq() {
        this.txCompleted = true;
        return SearchStep.Authorize;
    }

    @Override
    public final void onRxFail() throws AntRemoteException, AntServiceNotConnectedException {
        AppLog.debug("rx failed in Authorize");
        if (!this.txCompleted) {
            AppLog.debug("request pairing again");
            AppLog.debug("request pairing");
            this.channel.antChannel.ANTSendBurstTransfer(this.channel.channelNumber, new byte[]{(byte) 68, (byte) 4, (byte) 2, (byte) 8, (byte) 35, (byte) 35, (byte) 35, (byte) 35, (byte) 83, (byte) 112, (byte) 111, (byte) 114, (byte) 116, (byte) 97, (byte) 98, (byte) 108});
        }
    }
}
