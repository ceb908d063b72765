/*
 * Click handler for Cancel that tells the SportTracks share listener the flow was cancelled, if a
 * listener is set.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class SportTracksCancelListener implements View.OnClickListener {
	final SportTracksShareComponent owner;
	SportTracksCancelListener(SportTracksShareComponent owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		if (owner.listener != null)
			owner.listener.onCancelled();
	}
}
