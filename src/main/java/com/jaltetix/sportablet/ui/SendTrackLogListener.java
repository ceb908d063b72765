/*
 * LogSink that forwards error, warn and debug lines, tagged E, W or T, into the SendTrackDialog's
 * visible log.
 */
package com.jaltetix.sportablet.ui;

import android.os.Handler;

import com.jaltetix.log.LogSink;

final class SendTrackLogListener implements LogSink {
	final SendTrackDialog dialog;
	Handler handler;

	SendTrackLogListener(SendTrackDialog dialog) {
		this.dialog = dialog;
		// A no-argument Handler binds to the constructing thread's Looper, so appendLog runs on
		// that thread whatever thread logs.
		handler = new Handler();
	}

	private void post(final String message) {
		handler.post(new SendTrackLogRunnable(this, message));
	}

	@Override
	public final void error(String message) {
		post("E "+message);				
	}
	
	@Override
	public final void warn(String message) {
		post("W "+message);		
	}

	@Override
	public final void debug(String message) {
		post("T "+message);		
	}
}
