/*
 * Opens the date picker as soon as the DateTextView gains focus; losing focus does nothing.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class DateTextFocusListener implements View.OnFocusChangeListener {
	final DateTextView dateView;

	DateTextFocusListener(DateTextView dateView) {
		this.dateView = dateView;
	}
	
	@Override
	public final void onFocusChange(View text, boolean focus) {
		if(focus) DateTextView.showDatePicker(dateView);
	}
}
