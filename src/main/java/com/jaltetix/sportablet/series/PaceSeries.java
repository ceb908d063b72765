package com.jaltetix.sportablet.series;

import com.jaltetix.sportablet.metrics.Pace;

/**
 * Time per current long distance unit, from a speed series: displayed in minutes, transformed in
 * milliseconds.
 */
public final class PaceSeries extends Series {
	private final SpeedSeries speeds;

	public PaceSeries(SpeedSeries speeds, int sport) {
		// Keeps the raw m/s samples, so hasValues follows the speed samples.
		super("pace", speeds.getTransformedValues(), sport);
		this.speeds = speeds;
	}

	@Override
	public double[] getDisplayValues() {
		// Gaps stay positive infinity because convert skips them before Pace.fromSpeed runs.
		return convert(speeds.getDisplayValues(), Pace::fromSpeed);
	}

	@Override
	public double[] getTransformedValues() {
		// Minutes to milliseconds, for example 5.5 min gives 330000.
		return convert(getDisplayValues(), minutes -> minutes * 60000.0);
	}

	@Override
	public String getUnitLabel() {
		return Units.current.getPaceUnit();
	}
}
