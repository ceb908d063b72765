/*
 * Holds one prefixed log line and the DialogLogger that posted it, for running on the dialog's
 * handler.
 */
package com.jaltetix.sportablet.ui;

final class LogMessageRunnable implements Runnable {
	
	final DialogLogger logger;

	private final String msg;

	LogMessageRunnable(DialogLogger logger, String msg) {
		this.logger = logger;
		this.msg = msg;
	}

	@Override
	public final void run() {
		// messages are not displayed
	}

}
