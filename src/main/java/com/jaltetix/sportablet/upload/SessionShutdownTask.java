package com.jaltetix.sportablet.upload;

/**
 * Runs the connection shutdown off the calling thread, since it can block.
 */
final class SessionShutdownTask implements Runnable {
    final WorkoutUploader owner;

    SessionShutdownTask(WorkoutUploader uploader) {
       this.owner = uploader;
    }

    @Override
    public final void run() {
       owner.client.getConnectionManager().shutdown();
       // Calls into WorkoutUploader once the connections are closed.
       WorkoutUploader.access$100(owner);
    }
 }
