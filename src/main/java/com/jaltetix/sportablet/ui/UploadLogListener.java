/*
 * Log sink that prefixes each line with E, W or T by level and posts it to its handler. appendLog
 * then runs on the thread that created the listener, not on the thread that logged.
 */
package com.jaltetix.sportablet.ui;

import android.os.Handler;

import com.jaltetix.log.LogSink;

final class UploadLogListener implements LogSink {

    Handler handler;
    final UploadDialog owner;

    private void post(String s) {
        handler.post(new UploadLogRunnable(this, s));
    }

    UploadLogListener(UploadDialog owner_) {
        owner = owner_;
        handler = new Handler();
    }

    @Override
    public final void error(String s) { post("E " + s);  }

    @Override
    public final void warn(String s) {
        post("W " + s);
    }

    @Override
    public final void debug(String s) {
        post("T " + s);
    }
}
