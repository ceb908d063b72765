/*
 * Posted task that appends one prefixed log line to the upload dialog when the handler runs it.
 */
package com.jaltetix.sportablet.ui;

final class UploadLogRunnable implements Runnable {

    final UploadLogListener owner;
    private final String msg;

    UploadLogRunnable(UploadLogListener owner_, String msg_) { owner = owner_; msg = msg_; }

    @Override
    public final void run() {
        owner.owner.appendLog(msg);
    }
}
