/*
 * Sends the pairing key and waits for the peer to enter transport. The key is sent on entry. A
 * receive failure before any transmission has completed resends it at once; one after that only
 * marks a failure, so the next beacon in state 1 resends it. Beacons and burst headers share
 * stateFor: state 0 returns to Search, 2 reaches Done, and anything else stays.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;

final class SendKeyState extends LinkState {
    final AntFsChannel channel;
    private boolean previousFailure;
    private boolean txCompleted;

    private SendKeyState(AntFsChannel channel) {
        super(channel, (byte) 0);
        this.channel = channel;
    }

    SendKeyState(AntFsChannel channel, byte b) {
        this(channel);
    }

    /**
     * Used both for beacons and for the header of a burst reply, so either one can end the step.
     */
    private SearchStep stateFor(BeaconMessage msg) throws AntRemoteException, AntServiceNotConnectedException {
        if (msg.deviceState == 0) {
            AppLog.warn("beacon 0");
            return SearchStep.Search;
        } else if (msg.deviceState == 1) {
            if (this.previousFailure) {
                AppLog.warn("previous failure - sending key again");
                sendPairingKey();
            }
            return SearchStep.SendKey;
        } else if (msg.deviceState != 2) {
            return SearchStep.SendKey;
        } else {
            AppLog.debug("Entering transport from SendKey");
            return SearchStep.Done;
        }
    }

    @Override
    public final void reset() throws AntRemoteException, AntServiceNotConnectedException {
        this.channel.showStatus("sending authorization key");
        sendPairingKey();
    }

    @Override
    public final SearchStep onIdle() throws AntRemoteException, AntServiceNotConnectedException {
        return stateFor(this.channel.clientState);
    }

    private void sendPairingKey() throws AntRemoteException, AntServiceNotConnectedException {
        int i;
        // Clearing the flag first means each recorded failure causes exactly one resend.
        this.previousFailure = false;
        // Needs passkey to be non-null. The packet is 8 header bytes plus the key, with byte 3
        // holding the key length; for example, a 4-byte key makes a 12-byte burst.
        byte[] payload = new byte[this.channel.passkey.length + 8];
        payload[0] = (byte) 68;
        payload[1] = (byte) 4;
        payload[2] = (byte) 3;
        payload[3] = (byte) this.channel.passkey.length;
        payload[4] = (byte) 35;
        payload[5] = (byte) 35;
        payload[6] = (byte) 35;
        payload[7] = (byte) 35;
        for (i = 0; i < this.channel.passkey.length; i++) {
            payload[i + 8] = this.channel.passkey[i];
        }
        AppLog.debug("reqPairing");
        this.channel.antChannel.ANTSendBurstTransfer(this.channel.channelNumber, payload);
    }

    @Override
    public final SearchStep handleResponse(BurstAssembler burst) throws AntRemoteException, AntServiceNotConnectedException {
        return stateFor(burst.getHeader());
    }

    @Override
    public final SearchStep moveFreq() {
        // Once set, later receive failures defer the resend to the next beacon instead of sending
        // at once.
        this.txCompleted = true;
        return SearchStep.SendKey;
    }

    @Override
    public final void onRxFail() throws AntRemoteException, AntServiceNotConnectedException {
        AppLog.warn("rx fail in sendkey");
        if (this.txCompleted) {
            this.previousFailure = true;
            return;
        }
        AppLog.debug("sending key again");
        sendPairingKey();
    }
}
