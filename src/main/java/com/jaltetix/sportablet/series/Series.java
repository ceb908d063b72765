package com.jaltetix.sportablet.series;

import java.util.function.DoubleUnaryOperator;

/**
 * Samples of one quantity over an activity, index-aligned with its time series. Positive infinity
 * marks a missing sample. Display values are in the current unit system, transformed values in
 * the raw unit (see each subclass).
 */
public abstract class Series {
	private final String name;
	/**
	 * The base getters return this array itself, not a copy, so writing into their result changes
	 * the series.
	 */
	protected final double[] values;
	protected int sport;

	protected Series(String name, double[] values, int sport) {
		this.name = name;
		this.values = values;
		this.sport = sport;
	}

	public final String getName() {
		return name;
	}

	public double[] getDisplayValues() {
		return values;
	}

	public double[] getTransformedValues() {
		return values;
	}

	public abstract String getUnitLabel();

	/**
	 * True when at least one sample is a finite value.
	 */
	public final boolean hasValues() {
		for (double value : values) {
			// NaN and both infinities count as missing here.
			if (!Double.isInfinite(value) && !Double.isNaN(value)) {
				return true;
			}
		}
		return false;
	}

	public final void setUnit(int sport) {
		this.sport = sport;
	}

	/**
	 * Series keep every sample, so all of them stay index-aligned.
	 */
	public void undersample() {
	}

	/**
	 * Applies f to each value, keeping the gap markers.
	 */
	protected final double[] convert(double[] source, DoubleUnaryOperator f) {
		double[] result = new double[source.length];
		for (int i = 0; i < source.length; i++) {
			// Only positive infinity is kept. NaN and negative infinity are passed to f like any
			// other value.
			result[i] = source[i] == Double.POSITIVE_INFINITY ? source[i] : f.applyAsDouble(source[i]);
		}
		return result;
	}
}
