/*
 * Ok click handler that registers the component's result listener with the TrainingPeaks OAuth
 * activity through a weak reference, then launches the activity. The component's field keeps that
 * listener strongly reachable.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Intent;
import android.view.View;

import com.jaltetix.log.ActivityResultListener;
import com.jaltetix.sportablet.ui.TPOAuthActivity;

import java.lang.ref.WeakReference;

final class TpOAuthClickListener implements View.OnClickListener {
	final TpShareComponent owner;
	TpOAuthClickListener(TpShareComponent owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		TPOAuthActivity.setResultCallback(
				new WeakReference<ActivityResultListener>(
					owner.activityResultListener));
		Intent i = new Intent(owner.context, TPOAuthActivity.class);
		owner.context.startActivity(i);
	}
}
