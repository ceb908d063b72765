/*
 * Fills the gear dialog's total distance and total time fields, with distance shown as a decimal
 * or dash and time as hours and minutes.
 */
package com.jaltetix.sportablet.ui;

import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.ui.binding.Action;
import com.jaltetix.sportablet.series.Units;
import com.jaltetix.sportablet.workout.Formats;

final class TotalStatsUpdater implements Action {
	
	final GearDialog host;
	TotalStatsUpdater(GearDialog host) {
		this.host = host;
	}

	@Override
	public final void perform() {
		final TextView distanceTextView = (TextView) host.contentView.findViewById(R.id.totalDistanceValue);
		final TextView durationTextView = (TextView) host.contentView.findViewById(R.id.totalTimeValue);
		// The total is multiplied by 1000 before conversion; for example, 2.5 becomes
		// fromMeters(2500).
		double distanceInUnits = Units.current.fromMeters(1000*host.gear.getTotalDistance());
		distanceTextView.setText(Formats.formatDecimalOrDash(distanceInUnits));
		durationTextView.setText(Formats.formatHoursMinutes(host.gear.getTotalDuration()));
	}

}
