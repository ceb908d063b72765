package com.jaltetix.sportablet.ui;

import android.view.View;

/**
 * Closes the gear dialog without saving.
 */
final class CancelClickListener3 implements View.OnClickListener {
	
	final GearDialog dialog;
	
	CancelClickListener3(GearDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
    }
}
