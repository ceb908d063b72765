package com.jaltetix.sportablet.series;

/**
 * Average of samples weighted by, for example, the time each one covers.
 */
public final class WeightedAverage {
	private double weightedSum;
	private double weightSum;

	/**
	 * A sample with a missing value or weight is skipped.
	 */
	public void addSample(Short value, Float weight) {
		if (value == null || weight == null) {
			return;
		}
		// Short and Float are unboxed here. For example bpm 150 with weight 2 and 120 with weight
		// 1 average to 140.
		weightedSum += value * weight;
		weightSum += weight;
	}

	/**
	 * Positive infinity when no sample was added.
	 */
	public double getAverage() {
		// Also positive infinity when all added weights are zero.
		return weightSum > 0 ? weightedSum / weightSum : Double.POSITIVE_INFINITY;
	}
}
