/*
 * Click handler for Ok that first tells the listener the upload started, then saves the
 * credentials, then starts the owner's task.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class RuntasticOkListener implements View.OnClickListener {
	final RuntasticShareComponent owner;

	RuntasticOkListener(RuntasticShareComponent owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (owner.listener != null)
			owner.listener.onUploadStarted();
		owner.saveCredentials();
		owner.startTask();
	}
}
