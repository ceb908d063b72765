/*
 * Tick generator for millisecond axes: nice steps run from one to sixty seconds, and each rescale
 * multiplies by 60, giving minutes, then hours.
 */
package com.jaltetix.chart;

public final class TimeTickGenerator extends TickGenerator {
	private static double TIME_STEPS[] = { 1000.0, 2000.0,
			5000.0, 10000.0, 15000.0, 20000.0, 30000.0,
			45000.0, 60000.0 };

	public TimeTickGenerator(double minValue, double maxValue, int ticCount) {
		super(minValue, maxValue, ticCount);
	}

	// Subclassing
	@Override
	protected final double[] getNiceSteps() {
		return TIME_STEPS;
	}

	@Override
	protected final double getMultiplier() {
		return 60;
	}
	
}
