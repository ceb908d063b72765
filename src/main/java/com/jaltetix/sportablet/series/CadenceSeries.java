package com.jaltetix.sportablet.series;

import com.jaltetix.sportablet.workout.Sport;

/**
 * Revolutions per minute when biking, strokes or steps per minute otherwise.
 */
public final class CadenceSeries extends Series {
	public CadenceSeries(double[] perMinute, int sport) {
		super("cadence", perMinute, sport);
	}

	@Override
	public String getUnitLabel() {
		// Units.current is read on each call, so the label follows a change of units.
		return Sport.isBiking(sport) ? Units.current.getCadenceUnit() : Units.current.getStrokeRateUnit();
	}
}
