/*
 * Asks the input method manager, looked up from the gear dialog's context, to show the soft
 * keyboard for the price field; nothing happens if the service is unavailable.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
	
	final FocusKeyboardListener focusListener;
	
	ShowKeyboardRunnable(FocusKeyboardListener focusListener) {
		this.focusListener = focusListener;
	}

	@Override
	public final void run() {
		InputMethodManager imm = (InputMethodManager) focusListener.host.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(focusListener.host.priceField, 0);
		}
	}
	
}
