package com.jaltetix.sportablet.ui;

import android.os.Bundle;

import com.c.a.a_2;
import com.c.a.d;
import com.c.a.h;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.ProgressListener;

/**
 * Callback for the publish authorization flow; every outcome except success records a status,
 * tells the stored listener it finished and closes the activity.
 */
final class FacebookPublishCallback implements d {

	final FacebookStreamActivity activity;

	FacebookPublishCallback(FacebookStreamActivity activity) { 
		this.activity = activity;
	}

	@Override
	public void a() {
		AppLog.debug("user cancelled publishing");
		FacebookStreamActivity.status = "publishing was cancelled";
		((ProgressListener) FacebookStreamActivity.listener.get()).onFinish();
		activity.finish(); 
	}

	@Override
	public void a(Bundle values) {
		AppLog.debug("authorization ok, posting on wall");
		// Keeps the session token and expiry in static fields so later publishes can reuse them.
		FacebookStreamActivity.token = activity.session.b();
		FacebookStreamActivity.expiry = activity.session.c();		
		// Only this path posts; the activity stays open until WallPostTask finishes.
		activity.publishStream();
	}

	@Override
	public void a(a_2 error) {
		AppLog.error(error.toString());
		FacebookStreamActivity.status = "error publishing to your wall";
		((ProgressListener) FacebookStreamActivity.listener.get()).onFinish();
		activity.finish(); 
	}

	@Override
	public void a(h error) {
		AppLog.error(error.toString());
		FacebookStreamActivity.status = "error publishing to your wall";
		((ProgressListener) FacebookStreamActivity.listener.get()).onFinish();
		activity.finish(); 
	}
}
