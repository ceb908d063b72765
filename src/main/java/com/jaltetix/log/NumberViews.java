package com.jaltetix.log;

import android.widget.TextView;

//---------------------------- Text view content as a number, null if not one
public final class NumberViews {
	/**
	 * Returns null for empty or non-numeric text instead of throwing.
	 */
	public static Double parseDouble(TextView tv) {
		try {
			return Double.parseDouble(tv.getText().toString());
		} catch (Exception e) {
			return null;
		}
	}
}
