/*
 * Bound action that relabels the cost-per-time field as the currency text followed by "/h",
 * rerunning whenever the dialog's currency value changes.
 */
package com.jaltetix.sportablet.ui;

import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.ui.binding.Action;

final class TimeLabelUpdater implements Action {
	
	final GearDialog dialog;
	
	TimeLabelUpdater(GearDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void perform() {
		((TextView)dialog.contentView.findViewById(R.id.costTimeLabel)).setText((String)dialog.currencyValue.getValue() + "/h");		
	}
}
