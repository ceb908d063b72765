package com.jaltetix.sportablet.ui;

import com.jaltetix.log.LogSink;

/**
 * A LogSink that drops every message. The dialog reference it holds is never used here.
 */
final class NoOpLogListener implements LogSink {
    public void error(String a1)
    {
    }

    public void warn(String a1)
    {
    }

    public void debug(String a1)
    {
    }

    NoOpLogListener(ShareDialog a1) {
        dialog = a1;
    }

    final ShareDialog dialog;
}
