/*
 * Starts the OAuth login activity, first handing it a weak reference to the component's status
 * listener as its callback, so the activity does not keep that listener alive.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Intent;
import android.view.View;

import com.jaltetix.sportablet.ui.RunnigAheadOAuthActivity;

import java.lang.ref.WeakReference;

final class RaLoginClickListener implements View.OnClickListener {
	final RaShareComponent component;

	RaLoginClickListener(RaShareComponent component) {
		this.component = component;
	}
	
	@Override
	public final void onClick(View v) {
		RunnigAheadOAuthActivity.setCallback(new WeakReference(component.statusListener));
		Intent intent = new Intent(component.context, RunnigAheadOAuthActivity.class);
		component.context.startActivity(intent);
	}
}
