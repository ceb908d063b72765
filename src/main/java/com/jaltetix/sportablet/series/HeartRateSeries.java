/*
 * Heart rate samples, shown as stored and labelled with the shared bpm unit whatever the unit
 * system.
 */
package com.jaltetix.sportablet.series;

/**
 * Beats per minute.
 */
public final class HeartRateSeries extends Series {
	public HeartRateSeries(double[] beatsPerMinute, int sport) {
		super("heart rate", beatsPerMinute, sport);
	}

	@Override
	public String getUnitLabel() {
		return Units.getHeartRateUnit();
	}
}
