/*
 * A log sink that drops every error, warn and debug message; the dialog given to it is only
 * stored.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.log.LogSink;

final class NoOpLogListener implements LogSink {
    public void error(String message)
    {
    }

    public void warn(String message)
    {
    }

    public void debug(String message)
    {
    }

    NoOpLogListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
