/*
 * Altitude samples in meters, shown unconverted with an "m" label in both unit systems.
 */
package com.jaltetix.sportablet.series;

/**
 * Meters above sea level.
 */
public final class AltitudeSeries extends Series {
	public AltitudeSeries(double[] meters, int sport) {
		super("altitude", meters, sport);
	}

	@Override
	public String getUnitLabel() {
		return "m";
	}
}
