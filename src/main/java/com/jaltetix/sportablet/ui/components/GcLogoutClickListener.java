package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Logout only notifies the listener, if one is set.
 */
final class GcLogoutClickListener implements View.OnClickListener {
	final GcShareComponent component;

	GcLogoutClickListener(GcShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onClick(View v) {
		if (component.listener != null) {
			component.listener.onCancelled();
		}
	}
}
