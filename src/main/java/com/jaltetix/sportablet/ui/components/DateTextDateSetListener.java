/*
 * Writes the date chosen in the picker into the DateTextView's calendar and then refreshes the
 * displayed text.
 */
package com.jaltetix.sportablet.ui.components;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateTextDateSetListener implements DatePickerDialog.OnDateSetListener {
	final DateTextView dateView;

	DateTextDateSetListener(DateTextView dateView) {
		this.dateView = dateView;
	}

	@Override
	public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
		// DatePicker and Calendar both count months from zero, so the month passes through
		// unchanged.
		dateView.calendar.set(year, month, dayOfMonth);
		dateView.updateText();
	}
}
