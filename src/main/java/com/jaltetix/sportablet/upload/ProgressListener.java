package com.jaltetix.sportablet.upload;

/**
 * Receives upload progress: any number of onStatus calls, then onSuccess or, on failure, onFinish.
 */
public interface ProgressListener {
    
    void onSuccess();
    void onStatus(String statusMessage);
    void onFinish();

}
