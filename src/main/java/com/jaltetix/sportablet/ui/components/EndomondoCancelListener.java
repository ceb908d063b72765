/*
 * Cancel button handler for the Endomondo share component: it only reports cancellation to the
 * listener, which may be unset.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class EndomondoCancelListener implements View.OnClickListener {
	final EndomondoShareComponent component;

	EndomondoCancelListener(EndomondoShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onClick(View view) {
		if (component.listener != null) {
			component.listener.onCancelled();
		}
	}
}
