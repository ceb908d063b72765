package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Cancel only notifies the listener, if one is set.
 */
final class GcCancelListener implements View.OnClickListener {
	final GcShareComponent component;

	GcCancelListener(GcShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onClick(View v) {
		if (component.listener != null) {
			component.listener.onCancelled();
		}
	}
}
