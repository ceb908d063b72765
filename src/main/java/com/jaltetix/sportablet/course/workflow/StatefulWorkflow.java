package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.sportablet.transfer.TransferContext;

/**
 * Keeps the constructor context in state so subclasses can cast it to their concrete state
 * type.
 */
public abstract class StatefulWorkflow extends Workflow {
    protected TransferContext state;

    public StatefulWorkflow(TransferContext ctx) {
        super(ctx);
        state = ctx;
    }

}
