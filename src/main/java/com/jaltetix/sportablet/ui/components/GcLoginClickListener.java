/*
 * On the login click, reports upload start when a listener is set, saves the entered credentials,
 * then starts the share task.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class GcLoginClickListener implements View.OnClickListener {
	final GcShareComponent component;

	GcLoginClickListener(GcShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onClick(View view) {
		if (component.listener != null) {
			component.listener.onUploadStarted();
		}
		component.saveCredentials();
		component.startTask();
	}
}
