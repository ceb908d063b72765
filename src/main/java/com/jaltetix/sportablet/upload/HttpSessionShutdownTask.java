package com.jaltetix.sportablet.upload;

/**
 * Shuts down the client's connection manager off the calling thread.
 */
final class HttpSessionShutdownTask implements Runnable {

    final HttpSession owner;
    
    HttpSessionShutdownTask(HttpSession owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.httpClient.getConnectionManager().shutdown();
        // Clearing the client makes a repeated shutdown do nothing.
        owner.httpClient = null;
    }

}
