/*
 * On the login click, reports upload start to the callback when one is set, then starts the share
 * on the component.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class FbLoginClickListener implements View.OnClickListener {
	final FbShareComponent component;

	FbLoginClickListener(FbShareComponent component) {
		this.component = component;
	}

	@Override
	public final void onClick(View view) {
		if (component.callback != null) {
			component.callback.onUploadStarted();
		}
		component.startShare();
	}
}
