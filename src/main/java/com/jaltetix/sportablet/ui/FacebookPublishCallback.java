/*
 * Receives the outcome of the Facebook authorization dialog for FacebookStreamActivity. On success
 * it saves the session token and expiry in the activity's static fields and starts publishing. On
 * cancel or either kind of error it records a status message, tells the progress listener the job
 * finished, and closes the activity.
 */
package com.jaltetix.sportablet.ui;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.ProgressListener;

final class FacebookPublishCallback implements Facebook.DialogListener {

	final FacebookStreamActivity activity;

	FacebookPublishCallback(FacebookStreamActivity activity) { 
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		AppLog.debug("user cancelled publishing");
		FacebookStreamActivity.status = "publishing was cancelled";
		((ProgressListener) FacebookStreamActivity.listener.get()).onFinish();
		activity.finish(); 
	}

	@Override
	public void onComplete(Bundle values) {
		AppLog.debug("authorization ok, posting on wall");
		// The token and expiry are kept statically, where WallPostTask clears them again if the
		// post comes back with an error.
		FacebookStreamActivity.token = activity.session.getAccessToken();
		FacebookStreamActivity.expiry = activity.session.getAccessExpires();		
		// Unlike the other three callbacks, this one neither signals onFinish nor finishes the
		// activity.
		activity.publishStream();
	}

	@Override
	public void onError(DialogError error) {
		AppLog.error(error.toString());
		FacebookStreamActivity.status = "error publishing to your wall";
		((ProgressListener) FacebookStreamActivity.listener.get()).onFinish();
		activity.finish(); 
	}

	@Override
	public void onFacebookError(FacebookError error) {
		AppLog.error(error.toString());
		FacebookStreamActivity.status = "error publishing to your wall";
		((ProgressListener) FacebookStreamActivity.listener.get()).onFinish();
		activity.finish(); 
	}
}
