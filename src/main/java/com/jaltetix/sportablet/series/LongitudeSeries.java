package com.jaltetix.sportablet.series;

/**
 * Microdegrees, as the route overlay reads them.
 */
public final class LongitudeSeries extends Series {
	public LongitudeSeries(double[] microdegrees, int sport) {
		super("longitude", microdegrees, sport);
	}

	/**
	 * No unit label, and display and transformed values are the stored microdegrees.
	 */
	@Override
	public String getUnitLabel() {
		return "";
	}
}
