package com.jaltetix.sportablet.series;

/**
 * Microdegrees, as the route overlay reads them.
 */
public final class LatitudeSeries extends Series {
	public LatitudeSeries(double[] microdegrees, int sport) {
		super("latitude", microdegrees, sport);
	}

	/**
	 * No unit label, and display and transformed values are the stored microdegrees.
	 */
	@Override
	public String getUnitLabel() {
		return "";
	}
}
