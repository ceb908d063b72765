/*
 * Bound action that relabels the cost-per-distance field as the currency text, a slash, then the
 * dialog's long distance unit, rerunning whenever the currency value changes.
 */
package com.jaltetix.sportablet.ui;

import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.ui.binding.Action;

final class DistanceLabelUpdater implements Action {
	
	final GearDialog dialog;
	
	DistanceLabelUpdater(GearDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void perform() {
		((TextView)dialog.contentView.findViewById(R.id.costDistanceLabel)).setText(
				(String)dialog.currencyValue.getValue() + "/" + dialog.distanceUnit);
	}
}
