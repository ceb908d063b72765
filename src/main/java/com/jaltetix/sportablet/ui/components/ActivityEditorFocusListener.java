package com.jaltetix.sportablet.ui.components;

import android.view.View;

/**
 * Commits the editor when the title field loses focus.
 */
final class ActivityEditorFocusListener implements View.OnFocusChangeListener {
	final ActivityEditorComponent editor;
	
	ActivityEditorFocusListener(ActivityEditorComponent editor) {
		this.editor = editor;
	}

	@Override
	public final void onFocusChange(View text, boolean focused) {
		if (!focused)
			editor.commit();
	}
}
