/*
 * Ignores every callback; the upload task switches to it in shutDown so later progress and results
 * reach no one.
 */
package com.jaltetix.sportablet.upload;

final class NoOpUploadListener implements ProgressListener {
    final RuntasticUploadTask owner;

    NoOpUploadListener(RuntasticUploadTask task) {
        this.owner = task;
    }

    @Override
    public final void onSuccess() {}

    @Override
    public final void onStatus(String status) {}

    @Override
    public final void onFinish() {}
}
