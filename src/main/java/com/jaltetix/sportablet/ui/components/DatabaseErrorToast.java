/*
 * Shows a long toast reporting a database error in the given context.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.widget.Toast;

public final class DatabaseErrorToast {
	public static void showDatabaseError(Context context) {
		Toast.makeText(context, "Database Error", Toast.LENGTH_LONG).show();
	}
}
