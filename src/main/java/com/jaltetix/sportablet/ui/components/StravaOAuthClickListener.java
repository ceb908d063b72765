/*
 * Ok click handler that registers the component's result listener with the OAuth activity through
 * a weak reference, then launches that activity. The component's own field keeps that listener
 * strongly reachable until the result arrives.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Intent;
import android.view.View;

import com.jaltetix.log.ActivityResultListener;
import com.jaltetix.sportablet.ui.StravaOAuthActivity;

import java.lang.ref.WeakReference;

final class StravaOAuthClickListener implements View.OnClickListener {
	final StravaShareComponent owner;
	StravaOAuthClickListener(StravaShareComponent owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		StravaOAuthActivity.setCallback(
				new WeakReference<ActivityResultListener>(
					owner.activityResultListener));
		Intent i = new Intent(owner.context, StravaOAuthActivity.class);
		owner.context.startActivity(i);
	}
}
