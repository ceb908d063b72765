package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Logout only notifies the listener, if one is set.
 */
final class RaLogoutClickListener implements View.OnClickListener {
	final RaShareComponent component;

	RaLogoutClickListener(RaShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onClick(View v) {
		if (component.listener != null) {
			component.listener.onCancelled();
		}
	}
}
