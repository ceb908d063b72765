/*
 * Runs a chain of Workflow objects over a USB connection. execute finds the endpoints, opens and
 * claims the interface, queues reads on the interrupt and bulk pipes, writes the first request,
 * and then loops on requestWait until the work is done or the caller cancels. Each completed read
 * is parsed; a packet goes to the active workflow, after which advance skips finished workflows
 * and writes the next request. For async workflows, completed writes drive the sending instead.
 * The database is committed on normal completion and rolled back on cancellation, on a completion
 * from an unknown request or on an exception; cancel then closes the request and the connection.
 */
package com.jaltetix.sportablet.course.workflow;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.PacketReader;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.transfer.Downloader;
import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.transfer.TransferState;
import com.jaltetix.sportablet.usb.UsbDeviceInfo;
import com.jaltetix.sportablet.usb.UsbPipe;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class UsbSession implements Downloader {
    private UsbDeviceConnection connection;

    private UsbDeviceInfo usbDeviceInfo;
    private TransferListener listener;

    private boolean writeStarted;
    protected Workflow workflow;
    private Workflow activeWorkflow;

    private UsbEndpoint bulkInEndpoint,
            bulkOutEndpoint,intInEndpoint;
    private UsbRequest writeRequest;
    private ByteBuffer writeBuffer;
    private PacketReader packetParser;

    /**
     * A field initializer runs inside the UsbSession constructor before any subclass field
     * initializers, so createState cannot rely on subclass fields being set.
     */
    private TransferContext state = createState();
    private boolean finished;

    protected UsbSession(Context appContext) {
        state.context = appContext;
    }

    protected abstract TransferContext createState();

    /**
     * Casting null gives null, which marks the end of the chain; a non-null workflow gets the
     * listener so its reports reach the caller.
     */
    private final void attachWorkflow(TransferState node) {
        activeWorkflow = (Workflow) node;
        if (activeWorkflow != null)
            activeWorkflow.setListener(listener);
    }

    /**
     * Returns true when the buffer yields no packet, so the loop goes on waiting. Otherwise it
     * returns advance's result, and false ends the session.
     */
    private boolean handleRead(ByteBuffer data) throws WorkflowException, IOException {
        boolean success;

        Packet p = packetParser.parse(data);
        if (p == Packet.EMPTY || p == null)
            success = true;
        else {
            activeWorkflow.handlePacket(p);
            success = advance();
        }
        return success;
    }

    /**
     * Rewinding puts each frame at position 0, and the position after writing is the queued
     * length. Example: a 12-byte frame queues 12 bytes. A null frame queues nothing.
     */
    private void writeNext() {
        Frame out;
        out = activeWorkflow.createRequest();
        if (out != null) {
            AppLog.debug("Writing " + out.getType());
            AppLog.verbose(":o " + AppLog.bytesToHex(out.getBytes()));
            ((Buffer) writeBuffer).rewind();
            out.writeTo(writeBuffer);
            writeRequest.queue(writeBuffer, writeBuffer.position());
        }
    }

    /**
     * Example: if the active workflow and the next one are both done but the third is not, the
     * third is attached and its request written. If every workflow is done, activeWorkflow becomes
     * null and false is returned, which ends the loop.
     */
    private boolean advance() throws WorkflowException {
        TransferState node = activeWorkflow;
        boolean success;

        // skip the workflows that are already done
        while((node != null) && node.isDone()) {
            node = node.getNext();
        }
        attachWorkflow(node);

        if (activeWorkflow != null) {
            writeNext();
            success = true;
        }
        else
            success = false;
        return success;
    }

    @Override
    public final int getProgressCount() { return state.newActivityCount; }

    @Override
    public final Boolean execute(TransferListener listener) {
        Boolean success;

        this.listener = listener;
        attachWorkflow(workflow);

        // If an interface has several endpoints of one kind, the last one found is used.
        for (int i = 0; i < usbDeviceInfo.usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbDeviceInfo.usbInterface.getEndpoint(i);
            if ((endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                    && (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)) {
                intInEndpoint = endpoint;
                AppLog.debug("intInEndpoint ok");
                continue;
            } else if ((endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                    && (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)) {
                bulkInEndpoint = endpoint;
                AppLog.debug("bulkInEndpoint ok");
                continue;
            } else if ((endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                    && (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)) {
                bulkOutEndpoint = endpoint;
                AppLog.debug("bulkOutEndpoint ok");
            }
        }

        // A bulk out endpoint and at least one in endpoint are required.
        if (((intInEndpoint == null) && (bulkInEndpoint == null))
                || bulkOutEndpoint == null) {
            listener.onFailure("missing endpoint");
            success = false;
        } else {
            AppLog.debug("endpoints ok");
            connection = usbDeviceInfo.manager.openDevice(usbDeviceInfo.device);
            if ((connection != null) && (connection.claimInterface(usbDeviceInfo.usbInterface, true))) {
                AppLog.debug("usb device connected");
                AppLog.debug("max bulk out: " + bulkOutEndpoint.getMaxPacketSize());

                writeRequest = new UsbRequest();
                writeRequest.initialize(connection, bulkOutEndpoint);
                UsbPipe intPipe = new UsbPipe(connection, intInEndpoint);
                UsbPipe bulkPipe = new UsbPipe(connection, bulkInEndpoint);

                ByteBuffer intReadBuffer, bulkReadBuffer;
                // Each buffer holds 8192 bytes.
                intReadBuffer = ByteBuffer.allocate(0x2000);
                bulkReadBuffer = ByteBuffer.allocate(0x2000);
                writeBuffer = ByteBuffer.allocate(0x2000);
                packetParser = new PacketReader();
                UsbRequest current;
                finished = false;

                // Shadows the field: the database goes on the active workflow's context,
                // while preferences are read from this.state.context.
                final TransferContext state = activeWorkflow.getContext();

                // Both reads are queued before the first write, and each pipe is resubmitted after
                // every completion, so each pipe always has one read outstanding.
                intPipe.submit(intReadBuffer);
                bulkPipe.submit(bulkReadBuffer);

                try {

                    // The database is opened on the active workflow's context, which is the same
                    // object that the rollback and commit below use.
                    state.database = new ActivityDatabase(state.context);

                    // Reads that complete before this first write has completed are not parsed,
                    // only resubmitted, because writeStarted is still false.
                    writeNext();
                    // With the 305multi command, the loop below runs exactly once (pagesAvailable
                    // 0), so one extra request is written when the first write completes.
                    boolean multiQuestion = AppPreferences.getCommand(this.state.context).equals("305multi");
                    while (!finished && !listener.isCancelled()) {
                        current = connection.requestWait();
                        if (current == writeRequest) {
                            AppLog.debug("write completed");
                            if (!writeStarted) {
                                if (multiQuestion)
                                    for(int pagesAvailable = 0; pagesAvailable <= 0 ; pagesAvailable++)
                                    {
                                        AppLog.debug("305 multi " + pagesAvailable);
                                        writeNext();
                                    }
                                writeStarted = true;
                            } else if (activeWorkflow.isAsync()) {
                                if(activeWorkflow.isFinished())
                                    writeNext();
                                else
                                    finished = !advance();
                            }
                        } else if (intPipe.matches(current)) {
                            AppLog.verbose("read completed (irq) ");
                            if (writeStarted)
                                finished = !handleRead(intReadBuffer);
                            intPipe.submit(intReadBuffer);
                        } else if (bulkPipe.matches(current)) {
                            AppLog.verbose("read completed (bulk) ");
                            if (writeStarted) {
                                finished = !handleRead(bulkReadBuffer);
                            }
                            bulkPipe.submit(bulkReadBuffer);
                        } else if (!listener.isCancelled()) {
                            state.database.rollback();
                            listener.onFailure("usb completed on unknown pipe");
                            return false;
                        }
                    }
                    // The loop also exits on cancellation, and work already written to the
                    // database is then rolled back instead of committed.
                    if (listener.isCancelled()) {
                        state.database.rollback();
                        AppLog.debug("workflow cancelled from caller");
                        success = false;
                    } else {
                        state.database.commit();
                        AppLog.debug("workflow completed");
                        success = true;
                    }
                } catch (WorkflowException wfe) {
                    success = false;
                    if (state.database != null) state.database.rollback();
                    listener.onFailure("Error: " + wfe.getLocalizedMessage());
                } catch (Exception e) {
                    success = false;
                    if (state.database != null) state.database.rollback();
                    listener.onFailure("exception while processing message");
                    AppLog.error(e.toString());
                    AppLog.logStackTrace(e.getStackTrace());
                } finally {
                    // Closes the write request and the connection whatever the outcome inside the
                    // try.
                    cancel();
                }
            } else {
                // Reached when openDevice returns null or the interface cannot be claimed.
                cancel();
                listener.onFailure("can't connect to interface");
                success = false;
            }
        }
        return success;
    }

    @Override
    public final void setUsbDevice(UsbDeviceInfo usbDeviceInfo) {
        this.usbDeviceInfo = usbDeviceInfo;
    }

    @Override
    public final void cancel() {
        // The null checks let this run before a connection or write request exists, and they allow
        // execute's own calls to it.
        if (writeRequest != null)
            writeRequest.close();
        if (connection != null) {
            connection.close();
        }
    }
}
