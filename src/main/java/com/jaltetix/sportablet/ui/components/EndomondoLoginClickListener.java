/*
 * On the login click, reports upload start if a listener is set, then stores the entered
 * credentials before starting the upload task.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class EndomondoLoginClickListener implements View.OnClickListener {
	final EndomondoShareComponent component;

	EndomondoLoginClickListener(EndomondoShareComponent component) {
		this.component = component;
	}

	@Override
	public final void onClick(View view) {
		if (component.listener != null) {
			component.listener.onUploadStarted();
		}
		EndomondoShareComponent.storeCredentials(component);
		component.startTask();
	}
}
