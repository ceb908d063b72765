/*
 * Click handler for Cancel that tells the Runtastic share listener the flow was cancelled, and
 * does nothing when no listener is set.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class RuntasticCancelListener implements View.OnClickListener {
	final RuntasticShareComponent owner;
	RuntasticCancelListener(RuntasticShareComponent owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		if (owner.listener != null)
			owner.listener.onCancelled();
	}
}
