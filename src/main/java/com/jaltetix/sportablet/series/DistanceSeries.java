package com.jaltetix.sportablet.series;

/**
 * Cumulative meters; displayed in the current long distance unit.
 */
public final class DistanceSeries extends Series {
	public DistanceSeries(double[] meters, int sport) {
		super("distance", meters, sport);
	}

	@Override
	public double[] getDisplayValues() {
		// Returns a new array on each call, for example 5000 m shows as 5 km or about 3.107 mi.
		return convert(values, Units.current::fromMeters);
	}

	@Override
	public String getUnitLabel() {
		return Units.current.getLongDistanceUnit();
	}
}
