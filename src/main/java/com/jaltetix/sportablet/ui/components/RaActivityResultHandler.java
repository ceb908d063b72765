/*
 * Handles the login activity's result: on success it stores the returned token on the component
 * and starts the share task; on cancel it passes the returned error code to the listener.
 */
package com.jaltetix.sportablet.ui.components;

import android.app.Activity;
import android.content.Intent;

import com.jaltetix.log.ActivityResultListener;

final class RaActivityResultHandler implements ActivityResultListener {
	final RaShareComponent component;

	RaActivityResultHandler(RaShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onActivityResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			component.token = data.getStringExtra("token");
			component.startTask();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			String errCode = data.getStringExtra("errCode");
			component.listener.onError(errCode);
		}
	}
}
