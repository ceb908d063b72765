/*
 * Click handler for Cancel that tells the TrainingPeaks share listener the flow was cancelled, if
 * a listener is set.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class TpCancelListener implements View.OnClickListener {
	final TpShareComponent owner;
	TpCancelListener(TpShareComponent owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		if (owner.listener != null)
			owner.listener.onCancelled();
	}
}
