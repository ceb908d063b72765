package com.jaltetix.sportablet.ui;

/**
 * Appends one log line to the dialog when run on the handler's thread.
 */
final class PostLogRunnable implements Runnable {
	final UiLogListener listener;
	private final String message;

	PostLogRunnable(UiLogListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.dialog.appendLog(message);
	}
}
