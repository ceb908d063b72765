/*
 * When the date picker dialog is dismissed, moves focus on from the DateTextView through its
 * focusNext helper.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.DialogInterface;

final class DateTextDismissListener implements DialogInterface.OnDismissListener {
	final DateTextView dateView;

	DateTextDismissListener(DateTextView dateView) {
		this.dateView = dateView;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		DateTextView.focusNext(dateView);
	}
}
