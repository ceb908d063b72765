package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Cancel only notifies the callback, if one is set.
 */
final class FbCancelListener implements View.OnClickListener {
	final FbShareComponent component;

	FbCancelListener(FbShareComponent component) {
		this.component = component;
	}

	@Override
	public final void onClick(View view) {
		if (component.callback != null) {
			component.callback.onCancelled();
		}
	}
}
