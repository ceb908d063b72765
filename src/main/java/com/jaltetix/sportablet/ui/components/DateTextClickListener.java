/*
 * Opens the date picker for its DateTextView whenever the view is clicked, alongside the trigger
 * in the focus listener.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;

final class DateTextClickListener implements View.OnClickListener {
	final DateTextView dateView;

	DateTextClickListener(DateTextView dateView) {
		this.dateView = dateView;
	}
	
	@Override
	public final void onClick(View v) {
		DateTextView.showDatePicker(dateView);
	}
}
