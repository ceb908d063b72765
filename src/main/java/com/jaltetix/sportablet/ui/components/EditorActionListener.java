/*
 * Forwards every editor action from the text field to the owning editor component's commit and
 * returns that result, which tells the framework whether the action was handled.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
	final ActivityEditorComponent owner;

	EditorActionListener(ActivityEditorComponent owner) {
		this.owner = owner;
	}
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
		return owner.commit();
	}
}
