package com.jaltetix.sportablet.upload;

/**
 * Shuts down the client's connection manager off the calling thread.
 */
final class ShutdownTask2 implements Runnable {

    final HttpSession owner;
    
    ShutdownTask2(HttpSession owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.httpClient.getConnectionManager().shutdown();
        // Clearing the client makes a repeated shutdown do nothing.
        owner.httpClient = null;
    }

}
