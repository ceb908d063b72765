/*
 * Started by shutDown on its own thread; it closes the client's connections, then clears the
 * client so later calls start no new shutdown.
 */
package com.jaltetix.sportablet.upload;

final class UploadShutdownTask implements Runnable {
	final RuntasticUploadTask owner;

    UploadShutdownTask(RuntasticUploadTask task) {
        this.owner = task; 
    }
    
    @Override
    public final void run() {
       owner.client.getConnectionManager().shutdown();
       owner.client = null;
    }
}
