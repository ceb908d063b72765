/*
 * Handles the Strava OAuth activity's result. On OK it stores the returned token extra on the
 * share component and starts the upload. On cancel it reports the errCode extra as an error.
 */
package com.jaltetix.sportablet.ui.components;

import android.app.Activity;
import android.content.Intent;

import com.jaltetix.log.ActivityResultListener;

final class StravaActivityResultListener 
	implements ActivityResultListener {
	final StravaShareComponent owner;
	StravaActivityResultListener(StravaShareComponent owner) {
		this.owner = owner;
	}
	@Override
	public final void onActivityResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) { 
			owner.token = data.getStringExtra("token");
			owner.startWorkflow();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			String errCode = data.getStringExtra("errCode");
			owner.listener.onError(errCode);
		}
	}
}
