/*
 * Sends the start-session frame (0/5) each time a request is due and waits for a type 6 reply.
 * That reply's sessionId becomes context.startTime, which the product and run workflows later use
 * as unitId and session start, and then start() is called.
 */
package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.packet.Frame;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.record.SessionStartedRecord;
import com.jaltetix.sportablet.transfer.TransferContext;

public final class StartSessionWorkflow extends Workflow {
    public StartSessionWorkflow(TransferContext context) { super(context); }

    @Override
    public final void handlePacket(Packet inbound) {
        if(inbound.type == 6) {
            SessionStartedRecord session = (SessionStartedRecord)inbound;
            context.startTime = session.sessionId;
            start();
        }
    }

    @Override
    public final Frame createRequest() {
        report("starting download session");
        return new Frame((byte) 0, (short) 5);
    }
}
