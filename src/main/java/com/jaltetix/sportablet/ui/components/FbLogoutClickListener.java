package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Logout only notifies the callback, if one is set.
 */
final class FbLogoutClickListener implements View.OnClickListener {
	final FbShareComponent component;

	FbLogoutClickListener(FbShareComponent component) {
		this.component = component;
	}

	@Override
	public final void onClick(View view) {
		if (component.callback != null) {
			component.callback.onCancelled();
		}
	}
}
