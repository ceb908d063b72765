/*
 * Receiver for error, warning and debug messages forwarded by AppLog.
 */
package com.jaltetix.log;

public interface LogSink {
	public void error(String msg);
	public void warn(String msg);
	public void debug(String msg);
}
