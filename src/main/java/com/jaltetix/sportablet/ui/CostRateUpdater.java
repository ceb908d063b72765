/*
 * Refreshes the gear dialog's two cost-rate fields, cost per distance unit and cost per hour, each
 * shown as a decimal or a dash.
 */
package com.jaltetix.sportablet.ui;

import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.ui.binding.Action;
import com.jaltetix.sportablet.series.Units;
import com.jaltetix.sportablet.workout.Formats;

final class CostRateUpdater implements Action {
	
	final GearDialog host;
	
	CostRateUpdater(GearDialog host) {
		this.host = host;
	}

	@Override
	public final void perform() {
		final TextView distanceTextView = (TextView) host.contentView.findViewById(R.id.effDistance);
		final TextView durationTextView = (TextView) host.contentView.findViewById(R.id.effDuration);
		// The cost is divided by Units.current.fromMeters(1000); if that returns 0.5, a cost of 3
		// is shown as 6.
		double costPerUnit = host.gear.getCostPerDistance() / Units.current.fromMeters(1000);
		distanceTextView.setText(Formats.formatDecimalOrDash(costPerUnit));
		durationTextView.setText(Formats.formatDecimalOrDash(host.gear.getCostPerHour()));
	}

}
