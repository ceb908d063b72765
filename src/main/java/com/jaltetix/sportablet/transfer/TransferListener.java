package com.jaltetix.sportablet.transfer;

/**
 * Callbacks from a transfer for completion, result, messages, progress and failure, plus a check
 * for cancellation.
 */
public interface TransferListener {
    void onDone();

    void onResult(Boolean result);

    void onMessage(String message);

    void onProgress(String message, int cur, int max);

    void onFailure(String msg);

    boolean isCancelled();
}
