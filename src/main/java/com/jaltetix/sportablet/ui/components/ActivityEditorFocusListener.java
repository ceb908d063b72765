package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Commits the editor whenever focus changes, both on gaining and on losing it.
 */
final class ActivityEditorFocusListener implements View.OnFocusChangeListener {
	final ActivityEditorComponent editor;
	
	ActivityEditorFocusListener(ActivityEditorComponent editor) {
		this.editor = editor;
	}

	@Override
	public final void onFocusChange(View text, boolean focused) {
		editor.commit();
	}
}
