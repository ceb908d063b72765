/*
 * Elapsed time samples, stored in milliseconds and shown in seconds, with gap markers kept through
 * the conversion.
 */
package com.jaltetix.sportablet.series;

/**
 * Milliseconds since the start; displayed in seconds.
 */
public final class TimeSeries extends Series {
	public TimeSeries(double[] millis, int sport) {
		super("time", millis, sport);
	}

	@Override
	public double[] getDisplayValues() {
		// For example, 90500 ms shows as 90.5 s.
		return convert(values, ms -> ms / 1000.0);
	}

	@Override
	public String getUnitLabel() {
		return "h:m:s";
	}
}
