/*
 * Drives one radio channel through the ANT interface. enqueue queues raw received messages, and
 * processNext, called in a loop by the caller, takes them one at a time and routes each by its
 * message ID. Burst packets are gathered into a BurstAssembler and passed to processBurstMessage
 * when complete. Data messages go to processMessage once the peer's device number is known.
 * Response messages either advance the setup chain in processSearchResponse while searching, or
 * become processTxCompleted, processRxFail or a search timeout. assign must run before any message
 * is handled, because it sets antChannel and starts the search.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.AntInterface;
import com.dsi.ant.exception.AntInterfaceException;
import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.course.workflow.WorkflowException;
import com.jaltetix.sportablet.e.ant.transfer.AntTransferContext;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AntChannelBase implements MessageSender {
    /**
     * Set only by assign and null until then; send, requestData and the response handling all need
     * assign to have run first, and close checks for null.
     */
    protected AntInterface antChannel;
    /**
     * The burst being assembled. It is null between bursts, created on the first burst packet, and
     * cleared when the burst completes or a data message breaks it.
     */
    private BurstAssembler burstAssembler;
    protected byte channelNumber;
    protected short channelPeriod;
    /**
     * Zero means the peer's number is unknown. Data messages then trigger a channel-id request
     * instead of being processed, and setup sets the radio frequency rather than opening the
     * channel.
     */
    protected short deviceNumber = (short) 0;
    protected byte deviceType;
    /**
     * Unbounded thread-safe FIFO of raw messages: enqueue appends and processNext removes.
     */
    private LinkedBlockingQueue incomingQueue;
    /**
     * Always false here; subclasses may override it.
     */
    public boolean isActive() {
        return false;
    }
    /**
     * The four hooks below do nothing here. processNext calls them, and subclasses override them
     * to react to bursts, data messages, receive failures and completed transmissions.
     */
    protected void processBurstMessage(BurstAssembler burst) throws AntRemoteException, AntServiceNotConnectedException, WorkflowException, IOException { }
    protected void processMessage(byte[] data) throws AntRemoteException, AntServiceNotConnectedException { }
    protected void processRxFail() throws AntRemoteException, AntServiceNotConnectedException { }
    protected void processTxCompleted() { }
    /**
     * Opens the channel; processSearchResponse reaches this at the end of setup.
     */
    protected void requestData() throws AntInterfaceException {
        this.antChannel.ANTOpenChannel(this.channelNumber);
    }
    protected byte radioFrequency;
    /**
     * True from assign until setup ends (success for command 75) or a search times out. While it
     * is true, every response message goes to processSearchResponse.
     */
    protected boolean searching;
    protected byte searchTimeoutHigh;
    protected byte searchTimeoutLow;
    private AntTransferContext host;
    protected byte txPower;
    /**
     * Set by close. While not searching, response messages are then consumed here: byte 3 = 1 with
     * byte 4 = 7 unassigns the channel, and byte 3 = 65 with byte 4 = 0 clears the flag.
     */
    protected boolean waitingForAck;

    /**
     * Gives host a fresh progress counter, so the burst packet count starts at zero for this
     * channel.
     */
    public AntChannelBase(AntTransferContext host) {
        this.host = host;
        this.host.progress = new AtomicInteger();
        this.incomingQueue = new LinkedBlockingQueue();
        this.searching = false;
        this.waitingForAck=false;
    }

    /**
     * Setting waitingForAck makes processNext treat the following responses as close
     * acknowledgements. If assign never ran, only the flags change.
     */
    public final void close() throws AntInterfaceException {
        this.searching = false;
        this.waitingForAck = true;
        if (this.antChannel != null) {
            this.antChannel.ANTCloseChannel(this.channelNumber);
            AppLog.debug("close channel ok");
        }
    }

    /**
     * Resets the per-link state and asks the interface to assign the channel. Subclasses set
     * channelNumber and deviceType before calling this. A failure of the assign call is only
     * logged, not rethrown.
     */
    void assign(AntInterface channel) {
        antChannel = channel;
        searching = true;
        waitingForAck = false;
        deviceNumber = (short) 0;
        try {
            antChannel.assignChannel(channelNumber, deviceType);
        } catch (Exception ex) {
            AppLog.warn("error in antassign");
        }
    }

    @Override
    public final void send(byte[] message) throws AntRemoteException, AntServiceNotConnectedException {
        this.antChannel.ANTSendBurstTransfer(this.channelNumber, message);
    }

    /**
     * Returns false if nothing arrived within 5 ms, and true once one message of any type has been
     * handled. Byte 1 of a raw message is its ID and byte 2 its channel; InterruptedException
     * comes from the timed poll.
     */
    public final boolean processNext() throws AntInterfaceException, WorkflowException, IOException, InterruptedException {
        byte[] rawMessage = (byte[]) this.incomingQueue.poll(5, TimeUnit.MILLISECONDS);
        if (rawMessage == null) {
            return false;
        }
        AppLog.verbose("Rx: " + AppLog.bytesToHex(rawMessage));
        byte messageId = rawMessage[1];
        byte messageChannel = rawMessage[2];
        AppLog.verbose("MsgID: " + rawMessage[1]);
        boolean dataHandled;
        // Burst packets are handled before the channel check, because for them byte 2 is the
        // sequence byte that BurstAssembler reads, not a channel number.
        if (messageId == (byte) 80) {
            AppLog.verbose("MESG_BURST_DATA_ID");
            // Every burst packet, the header included, counts as transfer progress.
            host.progress.incrementAndGet();
            // burst packets are collected until the last one has arrived
            if (burstAssembler == null) {
                burstAssembler = new BurstAssembler();
            }
            burstAssembler.addBytes(rawMessage);
            if (burstAssembler.isComplete()) {
                // The field is cleared before the hook runs, so the next burst packet starts a
                // fresh assembler even if the hook throws.
                BurstAssembler msg = burstAssembler;
                burstAssembler = null;
                processBurstMessage(msg);
            }
        } else {
            // A message for another channel is not processed; the user is only warned.
            if (messageChannel != channelNumber) {
                AppLog.debug("Msg for another channel: " + messageChannel);
                if (host != null) {
                    host.workflow.showError("Transmission problem - may have to restart");
                }
            } else {
                switch (messageId) {
                    case (byte) 62:
                        AppLog.debug("MESG_VERSION_ID --");
                        break;
                    // Response message: byte 3 names the command or event being answered and byte
                    // 4 holds its result code, as the error log in processSearchResponse shows.
                    case (byte) 64:
                        dataHandled = false;
                        // During setup every response goes to the setup chain, so
                        // transmit-completed and receive-failed events are not signalled while
                        // searching.
                        if (searching) {
                            processSearchResponse(rawMessage);
                            dataHandled = true;
                        } else {
                            if (waitingForAck) {
                                if ((rawMessage[3] == (byte) 1 && rawMessage[4] == (byte) 7)) {
                                    antChannel.ANTUnassignChannel(channelNumber);
                                } else if (rawMessage[3] == (byte) 65 && rawMessage[4] == (byte) 0) {
                                    waitingForAck = false;
                                }
                                dataHandled = true;
                            }
                        }

                        // Outside setup and close, byte 3 = 1 marks an event whose kind is in byte
                        // 4: 5 means transmission completed, 2 means receive failed and 1 means
                        // search timeout. Any other event is only logged.
                        if (!dataHandled) {
                            if (rawMessage[3] == (byte) 1 && rawMessage[4] == (byte) 5) {
                                AppLog.verbose("Tx completed");
                                processTxCompleted();
                            } else {
                                if (rawMessage[3] == (byte) 1 && rawMessage[4] == (byte) 2) {
                                    AppLog.debug("Rx failed");
                                    processRxFail();
                                } else {
                                    if (rawMessage[3] == (byte) 1 && rawMessage[4] == (byte) 1) {
                                        // The flags are cleared so later responses reach neither
                                        // setup nor close handling, and the channel is released.
                                        searching = false;
                                        waitingForAck = false;
                                        AppLog.warn("Search timeout on channel");
                                        antChannel.ANTUnassignChannel(channelNumber);
                                        // the watch is out of reach: the sync ends in failure
                                        host.workflow.showMessage("no answer from the watch - search timeout");
                                    } else {
                                        AppLog.debug("other rx");
                                    }
                                }
                            }
                        }
                        break;
                    case (byte) 78:
                    case (byte) 79:
                        // Data messages are dropped until the device number is known. The reply to
                        // this request (ID 81) fills it in.
                        if (deviceNumber == (short) 0) {
                            AppLog.debug("message received - requesting device number");
                            antChannel.requestChannelId(channelNumber);
                            break;
                        } else if (!(burstAssembler == null || burstAssembler.isAwaitingHeader() || burstAssembler.isComplete())) {
                            AppLog.warn("rx within a burst");
                            burstAssembler = null;
                            processRxFail();
                            break;
                        } else {
                            processMessage(rawMessage);
                            break;
                        }

                    case (byte) 81:
                        // The device number is little-endian: the variable high holds byte 3,
                        // which becomes the low byte. For example, bytes 0x34 and 0x12 give 0x1234
                        // = 4660. Values above 0x7FFF turn negative as a short but stay nonzero.
                        int high = rawMessage[3] & 255;
                        short newDeviceId = (short) (((rawMessage[4] & 255) << 8) | high);
                        AppLog.debug("device number received: " + newDeviceId);
                        deviceNumber = newDeviceId;
                        break;
                    // The remaining IDs are only logged.
                    case (byte) 82:
                        AppLog.debug("MESG_CHANNEL_STATUS_ID --");
                        break;
                    case (byte) 84:
                        AppLog.debug("MESG_CAPABILITIES_ID --");
                        break;
                    case (byte) 93:
                        AppLog.debug("MESG_EXT_BROADCAST_DATA_ID --");
                        break;
                    case (byte) 94:
                        AppLog.debug("MESG_EXT_ACKNOWLEDGED_DATA_ID --");
                        break;
                    case (byte) 95:
                        AppLog.debug("MESG_EXT_BURST_DATA_ID --");
                        break;
                    case (byte) 97:
                        AppLog.debug("MESG_GET_SERIAL_NUM_ID --");
                        break;
                    case (byte) 111:
                        AppLog.debug("MESG_STARTUP_MESG_ID --");
                        break;
                }
            }
        }

        return true;
    }

    // advances the channel setup sequence after each successful response
    private void processSearchResponse(byte[] msg) throws AntInterfaceException {
        // A nonzero result code is only logged, and no next command is sent for it.
        if (msg[4] != (byte) 0) {
            AppLog.error(String.format("Error code(%#02x) on message ID(%#02x) on channel %d", new Object[]{Byte.valueOf(msg[4]), Byte.valueOf(msg[3]), Byte.valueOf(this.channelNumber)}));
        } else {
            // Each success answers the command named in byte 3 and triggers the next configuration
            // call, so the order of setup follows the responses. For example, success for 66 sends
            // the channel id with deviceNumber, searchTimeoutHigh and searchTimeoutLow.
            switch (msg[3]) {
                case (byte) 66:
                    this.antChannel.ANTSetChannelId(this.channelNumber, this.deviceNumber, this.searchTimeoutHigh, this.searchTimeoutLow);
                    return;
                case (byte) 67:
                    this.antChannel.setTxPower(this.channelNumber, this.txPower);
                    return;
                case (byte) 68:
                    this.antChannel.configureSearch(this.channelNumber);
                    return;
                case (byte) 69:
                    this.antChannel.configureChannel(this.channelNumber);
                    return;
                case (byte) 75:
                    // Success for 75 ends setup; from then on, responses are handled as events.
                    this.searching = false;
                    return;
                case (byte) 81:
                    this.antChannel.ANTSetChannelPeriod(this.channelNumber, this.channelPeriod);
                    return;
                case (byte) 99:
                    // With no device number yet, the radio frequency is set first; once a number
                    // is known, the channel is opened directly.
                    if (this.deviceNumber == (short) 0) {
                        this.antChannel.setRadioFrequency(this.channelNumber, this.radioFrequency);
                        return;
                    } else {
                        requestData();
                        return;
                    }
                case (byte) 113:
                    requestData();
                    return;
                default:
                    return;
            }
        }
    }

    public final void enqueue(byte[] payload) {
        // Only appends and does not block on this unbounded queue; processNext does the handling.
        this.incomingQueue.add(payload);
    }
}
