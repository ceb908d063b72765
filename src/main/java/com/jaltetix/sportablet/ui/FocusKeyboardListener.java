/*
 * When the field gains focus, this posts one reusable ShowKeyboardRunnable, so the soft keyboard
 * is requested after the focus change has finished.
 */
package com.jaltetix.sportablet.ui;

import android.os.Handler;
import android.view.View;

final class FocusKeyboardListener implements View.OnFocusChangeListener {
	
	final GearDialog host;
	private Runnable showKeyboardTask;
	
	FocusKeyboardListener(GearDialog host) {
		this.host = host;
		this.showKeyboardTask = new ShowKeyboardRunnable(this);
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// new Handler() binds to the calling thread's looper, so the runnable runs later on
			// that same thread.
			final Handler handler = new Handler();
			handler.post(showKeyboardTask);
		}
	}
	
}
