/*
 * Base class for steps in a linked chain of transfer states. Each step holds the shared
 * TransferContext, a listener for messages and progress, a ready flag and a link to the next
 * state. Subclasses put their work in execute, which start runs after setting ready, and
 * exceptions there are logged rather than thrown. abort marks the context as aborted, cuts the
 * chain and reports the message.
 */
package com.jaltetix.sportablet.transfer;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.course.workflow.WorkflowException;

import java.io.IOException;

public abstract class TransferState {

    protected final TransferContext context;

    private TransferState next;
    private TransferListener listener;
    private boolean ready;

    public TransferState(TransferContext context) {
        this.context = context;
    }

    /**
     * Does nothing by default; subclasses override it with their work.
     */
    protected void execute() throws IOException {
    }

    public TransferState getNext() {
        return next;
    }

    public final void setNext(TransferState next) {
        this.next = next;
    }

    public final void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public final void abort(String msg) {
        context.aborted = true;
        // Clearing next ends the chain after this state. start then runs execute with the context
        // already marked as aborted.
        next = null;
        report(msg);
        start();
    }

    protected final void reportProgress(String message, int cur, int max) {
        // The listener must be set through setListener before any progress or message is reported.
        listener.onProgress(message, cur, max);
    }

    protected final void report(String msg) {
        listener.onMessage(msg);
    }

    public final TransferContext getContext() {
        return context;
    }

    /**
     * The base answer is the ready flag; subclasses may decide completion their own way.
     */
    public boolean isDone() throws WorkflowException {
        return ready;
    }

    public final void clearNext() {
        next = null;
    }

    protected final void start() {
        // ready is set before execute runs, so isDone reports true even if execute throws.
        ready = true;
        try {
            execute();
        } catch (Exception e) {
            // Only the stack trace is logged, and the exception never reaches the caller.
            AppLog.logStackTrace(e.getStackTrace());
        }
    }

    protected final void markReady() {
        ready = true;
    }
}
