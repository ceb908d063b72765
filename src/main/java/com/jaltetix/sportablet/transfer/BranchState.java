/*
 * A transfer step that does no work of its own and picks its successor when asked: getNext returns
 * ifTrue or ifFalse according to evaluateCondition.
 */
package com.jaltetix.sportablet.transfer;

public abstract class BranchState extends TransferState {
    public BranchState(TransferContext context) {
        super(context);
        // Ready from construction, so the base isDone reports true at once.
        markReady();
    }

    @Override
    public final TransferState getNext() {
        return evaluateCondition() ? ifTrue : ifFalse;
    }

    protected abstract boolean evaluateCondition();

    public TransferState ifTrue;
    public TransferState ifFalse;
}
