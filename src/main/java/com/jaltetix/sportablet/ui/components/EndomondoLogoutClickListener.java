package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Only notifies the listener; the component's state is not changed here.
 */
final class EndomondoLogoutClickListener implements View.OnClickListener {
	final EndomondoShareComponent component;

	EndomondoLogoutClickListener(EndomondoShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onClick(View view) {
		if (component.listener != null) {
			component.listener.onCancelled();
		}
	}
}
