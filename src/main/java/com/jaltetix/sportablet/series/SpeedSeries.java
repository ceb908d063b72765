package com.jaltetix.sportablet.series;

/**
 * Meters per second; displayed in the current speed unit.
 */
public final class SpeedSeries extends Series {
	public SpeedSeries(double[] metersPerSecond, int sport) {
		super("speed", metersPerSecond, sport);
	}

	/**
	 * Derives each speed from the step in distance over the step in time; the first sample, a gap
	 * or a step without time gives a missing speed.
	 */
	public SpeedSeries(DistanceSeries distances, TimeSeries times, int sport) {
		this(derive(distances.getTransformedValues(), times.getTransformedValues()), sport);
	}

	/**
	 * millis must be at least as long as meters, and index i in both arrays must refer to the same
	 * sample.
	 */
	private static double[] derive(double[] meters, double[] millis) {
		double[] speeds = new double[meters.length];
		for (int i = 0; i < meters.length; i++) {
			// For example 10 m over a step of 4000 ms gives 2.5 m/s, which shows as 9 km/h.
			double dt = i > 0 ? (millis[i] - millis[i - 1]) / 1000.0 : 0;
			double dm = i > 0 ? meters[i] - meters[i - 1] : 0;
			// A zero or negative time step, or a gap in either distance sample, gives a missing
			// speed instead of dividing.
			speeds[i] = dt > 0 && !Double.isInfinite(dm) && !Double.isNaN(dm) ? dm / dt : Double.POSITIVE_INFINITY;
		}
		return speeds;
	}

	@Override
	public double[] getDisplayValues() {
		return convert(values, Units.current::toSpeed);
	}

	@Override
	public String getUnitLabel() {
		return Units.current.getSpeedUnit();
	}
}
