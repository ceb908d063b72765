/*
 * A log sink that the purchase dialog installs through AppLog. Each message gets an "E ", "W " or
 * "T " prefix and is posted to the dialog's handler as a LogMessageRunnable.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.log.LogSink;

final class DialogLogger implements LogSink {
	
	final PurchaseDialog dialog;

	DialogLogger(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	private void postMessage(String msg) {
		// Posting hands the message to the handler's thread, whatever thread logged it.
		dialog.handler.post(new LogMessageRunnable(this, msg));
 	}
	
	@Override
	public final void error(String msg) {
		postMessage("E " + msg);
	}

	@Override
	public final void warn(String msg) {
		postMessage("W " + msg);
	}

	@Override
	public final void debug(String msg) {
		postMessage("T " + msg);
	}
	
}
