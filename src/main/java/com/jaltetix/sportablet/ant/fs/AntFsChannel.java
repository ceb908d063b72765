/*
 * Runs the link handshake on top of AntChannelBase as a table-driven state machine. Each
 * SearchStep ordinal picks a LinkState handler, and each channel hook (beacon, burst, transmission
 * completed, receive failed) asks the current handler for the next step. Whenever the step
 * changes, the new handler's reset runs, and that is where each step sends its request. Beacons
 * are parsed into clientState before the handler decides, so handlers read the peer's current
 * state from there.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.AntInterface;
import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.course.workflow.WorkflowException;
import com.jaltetix.sportablet.e.ant.transfer.TransferStatus;
import java.io.IOException;

public class AntFsChannel extends AntChannelBase {
    /**
     * The last parsed beacon; replaced with a fresh BeaconMessage on every assign.
     */
    protected BeaconMessage clientState;
    TransferStatus driver;
    /**
     * The pairing key, either loaded from the pairing store or received during authorization;
     * SendKeyState sends it.
     */
    byte[] passkey;
    byte periodIndex;
    private SearchStep state;
    private LinkState[] stateHandlers;

    /**
     * Sets the parameters used by the base setup chain. Device number 0 makes the base class
     * request the peer's number on the first data message.
     */
    public AntFsChannel(TransferStatus driver) {
        super(driver);
        // handlers are indexed by SearchStep ordinal
        this.stateHandlers = new LinkState[]{new SearchState(this, (byte) 0), new SetPeriodState(this, (byte) 0), new TryLinkingState(this, (byte) 0), new GetSerialNumberState(this, (byte) 0), new AuthorizeState(this, (byte) 0), new SendKeyState(this, (byte) 0), new DoneState(this, (byte) 0), new ErrorState(this, (byte) 0)};
        this.driver = driver;
        this.searchTimeoutLow = (byte) 0;
        this.radioFrequency = (byte) 7;
        this.deviceNumber = (short) 0;
        this.searchTimeoutHigh = (byte) 0;
        this.channelPeriod = (short) 8192;
        this.txPower = (byte) 50;
    }

    @Override
    final void assign(AntInterface channel) {
        // Channel number and device type must be set before super.assign, which uses them in the
        // assign call; the step restarts at Search.
        this.channelNumber = (byte) 1;
        this.deviceType = 2;
        this.state = SearchStep.Search;
        this.clientState = new BeaconMessage();
        super.assign(channel);
    }

    protected final void showStatus(String status) {
        this.driver.workflow.showError(status);
    }

    @Override
    protected void processMessage(byte[] payload) throws AntRemoteException, AntServiceNotConnectedException {
        try {
            // The beacon field deviceState is the client state: 0 restarts the search, 1
            // continues the link steps, and 2 means transport.
            boolean messageReceived = this.clientState.parseBeacon(payload);
            if (this.clientState.deviceState != 2) {
                AppLog.debug("client state: " + this.clientState.deviceState);
            } else {
                AppLog.verbose("client state: " + this.clientState.deviceState);
            }
            SearchStep prevState = this.state;
            if (messageReceived) {
                this.state = this.stateHandlers[this.state.ordinal()].onIdle();
            }
            if (this.state != prevState) {
                this.stateHandlers[this.state.ordinal()].reset();
            }
        } catch (Exception e) {
            AppLog.error("Exception in internalProcessAntMessage: " + e.getMessage());
        }
    }

    @Override
    protected void processRxFail() throws AntRemoteException, AntServiceNotConnectedException {
        AppLog.debug("processRxFail");
        try {
            this.stateHandlers[this.state.ordinal()].onRxFail();
        } catch (Exception e) {
            AppLog.error("Exception in processRxFail: " + e.getMessage());
        }
    }

    @Override
    protected final void processTxCompleted() {
        AppLog.debug("processTxCompleted");
        try {
            SearchStep prevState = this.state;
            this.state = this.stateHandlers[this.state.ordinal()].moveFreq();
            if (this.state != prevState) {
                this.stateHandlers[this.state.ordinal()].reset();
            }
        } catch (Exception e) {
            AppLog.error("Exception in processTxCompleted: " + e.getMessage());
        }
    }

    @Override
    protected void processBurstMessage(BurstAssembler burst) throws AntRemoteException, AntServiceNotConnectedException, WorkflowException, IOException {
        try {
            SearchStep prevState = this.state;
            this.state = this.stateHandlers[this.state.ordinal()].handleResponse(burst);
            if (this.state != prevState) {
                this.stateHandlers[this.state.ordinal()].reset();
            }
        } catch (Exception e) {
            AppLog.error("Exception in internalProcessAntMessage: " + e.getMessage());
        }
    }

    protected void onAuthenticated() throws AntRemoteException, AntServiceNotConnectedException {
        showStatus("authenticated");
    }

    /**
     * Marks the driver as both failed and stopped. ErrorState.reset calls this when the machine
     * enters Error.
     */
    public final void reportFailure() {
        this.driver.failed = true;
        this.driver.stopped = true;
        this.driver.workflow.showMessage("Error in AntFsChannel");
    }
}
