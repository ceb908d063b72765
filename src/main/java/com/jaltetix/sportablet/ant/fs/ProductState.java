/*
 * Starts a sync by asking the device for its product data and passing each reply packet to a
 * ProductWorkflow. When the workflow is done, the product id chooses the path. ReceiveRuns leads
 * on through runs, laps and tracks, and ReceiveDirectory leads to the file listing and downloads.
 * Unlike the other request steps, this one sends its request from prepare, and advance only
 * reports the phase.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.record.ProductDataRecord;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.course.workflow.CourseState;
import com.jaltetix.sportablet.course.workflow.ProductWorkflow;
import com.jaltetix.sportablet.course.workflow.WorkflowException;

final class ProductState implements SyncState {
    public ProductState(AntFsLink owner, CourseState context, TransferListener cb) {
        this.owner = owner;
        this.context = context;
        listener = cb;
        productReader = new ProductWorkflow(context);
        productReader.setListener(cb);
    }

    @Override
    public final SyncPhase handleResponse(Packet packet) throws WorkflowException {
        productReader.handlePacket(packet);
        SyncPhase next;
        if (productReader.isDone()) {
            // The id is read from the static ProductDataRecord.getInfo(), not from the packet just
            // handled.
            int productId = ProductDataRecord.getInfo().productId;
            // these products are read as runs, laps and tracks; the others through the file directory
            if (productId == 1250 || productId == 717 || productId == 1039 || productId == 987) {
                next = SyncPhase.ReceiveRuns;
            } else {
                next = SyncPhase.ReceiveDirectory;
            }
        } else {
            // The step stays here until the workflow reports that it is done.
            next = SyncPhase.ReceiveProduct;
        }
        return next;
    }

    @Override
    public final SyncPhase handleBurst(BurstAssembler burst) {
        AppLog.error("invalid processBurst in" + getClass().getCanonicalName());
        // A burst is unexpected here; it is logged and the sync ends with Done.
        return SyncPhase.Done;
    }

    @Override
    public final void prepare() throws AntRemoteException, AntServiceNotConnectedException {
        owner.showStatus("requesting product data");
        // The command is 8 bytes with only the first byte set; the other seven stay zero.
        byte[] packet = new byte[8];
        packet[0] = -2;
        FsCommand command = new FsCommand(packet);
        command.send(owner);
    }

    @Override
    public final SyncPhase advance() {
        return SyncPhase.ReceiveProduct;
    }

    @Override
    public final void cleanup() {
    }

    @Override
    public final boolean expectsReply() {
        return true;
    }

    @Override
    public final void retry() {
    }

    final AntFsLink owner;

    private CourseState context;
    private TransferListener listener;
    private ProductWorkflow productReader;

}
