/*
 * Calls the gear dialog's syncPrice after every edit of the watched text, so each keystroke
 * triggers a sync.
 */
package com.jaltetix.sportablet.ui;

import android.text.Editable;

import com.jaltetix.log.SimpleTextWatcher;

final class PriceTextWatcher extends SimpleTextWatcher {
	
	final GearDialog host;

	PriceTextWatcher(GearDialog host) {
		this.host = host;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		host.syncPrice();
	}
	
}
