/*
 * Ends the sync: prepare marks the link's config as finished, and every response, burst or advance
 * returns Done.
 */
package com.jaltetix.sportablet.ant.fs;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;

final class FinishState implements SyncState {
    private FinishState(AntFsLink owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is never read; this constructor only forwards to the private one.
     */
    FinishState(AntFsLink owner, byte unused) {
        this(owner);
    }

    @Override
    public final SyncPhase handleResponse(Packet packet) {
        return SyncPhase.Done;
    }

    @Override
    public final SyncPhase handleBurst(BurstAssembler burst) {
        AppLog.error("invalid processBurst in" + getClass().getCanonicalName());
        return SyncPhase.Done;
    }

    @Override
    public final void prepare() {
        owner.config.finished = true;
    }

    @Override
    public final SyncPhase advance() {
        return SyncPhase.Done;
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

}
