/*
 * Connects the TransferListener events from the workflows to the owning AntFsLink. Messages and
 * progress go to config.workflow. A result or a failure cleans up the current state and marks
 * config as stopped and finished.
 */
package com.jaltetix.sportablet.ant.fs;

import com.jaltetix.sportablet.transfer.TransferListener;

final class SyncCallbacks implements TransferListener {
    private SyncCallbacks(AntFsLink owner) {
        this.owner = owner;
    }

    SyncCallbacks(AntFsLink owner, byte unused) {
        this(owner);
    }

    @Override
    public final void onDone() {
        // A normal finish sets only finished; stopped stays as it was.
        owner.config.finished = true;
        owner.config.workflow.onFinish();
    }

    @Override
    public final void onResult(Boolean aBoolean) {
        // The state for the current phase is found by its ordinal in owner.states; for example,
        // FileState then discards its partial download.
        owner.states[owner.currentState.ordinal()].cleanup();
        owner.config.stopped = true;
        owner.config.finished = true;
        owner.config.workflow.onFinish();
    }

    @Override
    public final void onMessage(String msg) {
        // Every message is shown through showError, not through showMessage.
        owner.config.workflow.showError(msg);
    }

    @Override
    public final void onProgress(String message, int cur, int max) {
        owner.config.workflow.showProgress(message, cur, max);
    }

    @Override
    public final void onFailure(String msg) {
        owner.states[owner.currentState.ordinal()].cleanup();
        owner.config.stopped = true;
        owner.config.finished = true;
        // Unlike onResult, a failure shows its text and does not call onFinish.
        owner.config.workflow.showMessage(msg);
    }

    @Override
    public final boolean isCancelled() {
        return owner.config.workflow.isStopped();
    }

    final AntFsLink owner;

}
