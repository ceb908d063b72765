package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.record.ProductDataRecord;
import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.workout.DeviceInfo;

/**
 * Requests product data (frame 20/254) and waits for two replies in either order. A type 255
 * packet stores the device info with the session start time as unitId. A type 253 packet logs the
 * record type table and notes whether course records are defined. start() is called only once both
 * have been seen.
 */
public final class ProductWorkflow extends Workflow {
    private boolean productInfoReceived;
    private boolean featuresKnown;

    public ProductWorkflow(TransferContext context) { super(context); }

    @Override
    public final void handlePacket(Packet inbound) {
        if (inbound.type == 255) {
            DeviceInfo info = ProductDataRecord.getInfo();
            info.unitId = context.startTime;
            context.database.storeDevice(info);
            productInfoReceived = true;
        } else if (inbound.type == 253) {
            AppLog.debug(((RecordTypeTable) inbound).toString());
            featuresKnown = (RecordTypeTable.courseRecords != null);
        }

        if (productInfoReceived && featuresKnown)
            start();
    }

    @Override
    public final Frame createRequest() {
        Frame out = null;
        // Once product info has arrived this returns null, and the session writes nothing while it
        // waits for the type 253 packet.
        if (!productInfoReceived) {
            report("requesting product data");
            out = new Frame((byte) 20, (short) 254);
        }
        return out;
    }
}
