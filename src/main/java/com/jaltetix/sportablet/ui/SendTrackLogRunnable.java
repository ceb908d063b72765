/*
 * One queued log line; when the Handler runs it, the line is appended to the owning dialog's log
 * view.
 */
package com.jaltetix.sportablet.ui;

final class SendTrackLogRunnable implements Runnable {
	final SendTrackLogListener listener;
	private final String message;

	SendTrackLogRunnable(SendTrackLogListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.dialog.appendLog(message);
	}
}
