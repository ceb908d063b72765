package com.jaltetix.sportablet.upload;

/**
 * An export or upload in progress that the share dialog's cancel button can stop.
 */
public interface Stoppable {
    void stop();
}
