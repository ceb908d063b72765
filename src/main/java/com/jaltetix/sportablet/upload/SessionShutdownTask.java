package com.jaltetix.sportablet.upload;

/**
 * Runs the connection shutdown off the calling thread, since it can block.
 */
final class SessionShutdownTask implements Runnable {
    final ServiceUploadTask owner;

    SessionShutdownTask(ServiceUploadTask uploader) {
       this.owner = uploader;
    }

    @Override
    public final void run() {
       owner.client.getConnectionManager().shutdown();
       // Clearing the client once the connections are closed keeps shutDown from starting another.
       owner.client = null;
    }
 }
