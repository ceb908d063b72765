/*
 * Receives a transfer's messages, progress and errors, marks its start and finish, and reports
 * whether it was stopped.
 */
package com.jaltetix.sportablet.ant.fs;

public interface ProgressSink {
    void showMessage(String msg);

    void showProgress(String message, int cur, int max);

    void showError(String message);

    void onStart();

    void onFinish();

    boolean isStopped();

    void dismiss();
}
