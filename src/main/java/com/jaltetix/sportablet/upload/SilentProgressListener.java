/*
 * A ProgressListener whose callbacks do nothing, so an upload can run without reporting its
 * progress anywhere.
 */
package com.jaltetix.sportablet.upload;

public final class SilentProgressListener implements ProgressListener {

    @Override
    public final void onSuccess() {
        // intentionally blank
    }

    @Override
    public final void onStatus(String message) {
        // intentionally blank
    }

    @Override
    public final void onFinish() {
        // intentionally blank
    }

}
