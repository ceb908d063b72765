/*
 * Reacts to a currency choice in the gear dialog's spinner. It restyles the shown item and copies
 * the chosen currency text into the dialog's observable currency value, which the time and
 * distance label updaters are bound to.
 */
package com.jaltetix.sportablet.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class CurrencySelectionListener implements AdapterView.OnItemSelectedListener {

	final GearDialog dialog;
	
	CurrencySelectionListener(GearDialog dialog) 
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (parent == null) return;
        // The spinner's collapsed display is its first child, which may not exist yet, so it is
        // only restyled when present.
        TextView selectedView = (TextView) parent.getChildAt(0);
        if (selectedView != null) { 
        	selectedView.setTextColor(Color.parseColor("#1c61c9"));
        	selectedView.setTextSize(dialog.getTextSize());
        }            
        dialog.currencyValue.setValue(parent.getSelectedItem().toString());                	
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
