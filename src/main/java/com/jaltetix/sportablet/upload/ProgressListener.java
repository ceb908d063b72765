package com.jaltetix.sportablet.upload;

/**
 * Receives upload progress: onStart, then any number of onStatus calls, then onFinish.
 */
public interface ProgressListener {
    
    void onStart();
    void onStatus(String statusMessage);
    void onFinish();

}
