package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Cancel only notifies the listener, if one is set.
 */
final class RaCancelListener implements View.OnClickListener {
	final RaShareComponent component;

	RaCancelListener(RaShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onClick(View v) {
		if (component.listener != null) {
			component.listener.onCancelled();
		}
	}
}
