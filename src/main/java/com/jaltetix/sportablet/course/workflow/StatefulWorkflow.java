package com.jaltetix.sportablet.course.workflow;

import com.jaltetix.sportablet.transfer.TransferContext;

/**
 * Keeps the constructor context in context2 so subclasses can cast it to their concrete state
 * type.
 */
public abstract class StatefulWorkflow extends Workflow {
    protected TransferContext context2;

    public StatefulWorkflow(TransferContext ctx) {
        super(ctx);
        context2 = ctx;
    }

}
