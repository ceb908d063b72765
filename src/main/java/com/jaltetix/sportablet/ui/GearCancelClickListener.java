/*
 * Closes the gear dialog without saving. Price, distance and time edits already written into the
 * gear object by the sync methods stay there, but nothing reaches the database.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class GearCancelClickListener implements View.OnClickListener {
	
	final GearDialog dialog;
	
	GearCancelClickListener(GearDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
    }
}
