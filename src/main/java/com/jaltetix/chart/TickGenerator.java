package com.jaltetix.chart;

public class TickGenerator {
	private static double NICE_STEPS[] = { 0.1, 0.2, 0.25, 0.5, 0.75, 1.0 };

	// Starting point
	private double start;

	// Step (niceStep * scale)
	private double step;

	// Generate these steps
	private double[] niceSteps = getNiceSteps();

	// The max nice step
	private double maxNice = niceSteps[niceSteps.length - 1];

	// Scaling factor: 1.0, 10.0/60.0, 100.0/3600.0 ...
	private double scale = 1.0;

	// The nice step before scaling
	private double base;

	// The end of the last tick
	private double end;

	/*
	 * The one and only constructor. Computes...
	 * 
	 * ==> start <== 
	 * ==> step  <==
	 * 
	 * @param minValue lower end of the axis range
	 * 
	 * @param maxValue upper end of the axis range
	 * 
	 * @param ticCount optimal tics to format (not necessarily what we get)
	 */
	public TickGenerator(double minValue, double maxValue, int ticCount) {

		// Initial base, as if there was no scaling
		base = (maxValue - minValue) / ticCount;
		base = normalize(base);
		base = nextNiceStep(base);
		updateStep();

		// Bounds the search
		int failSafeCount = 1000;

		// Start not found
		boolean done = false;

		// Each failed pass moves to the next nice step, so the cap of 1000 passes only guards
		// against a range that never fits.
		while (!done && (--failSafeCount > 0)) {
			// Starting point for this step
			start = floorTo(minValue, step);
			// The candidate must cover the range with ticCount steps from the floored start, e.g.
			// min 3, max 47, 4 ticks: base 11 normalizes to 1.1 (scale 10), not nice, so 1 is
			// used; step 10 gives start 0, end 40 < 47, so step 25 is tried next and gives end
			// 100.
			end = start + step * ticCount;

			// the computed end does not fit?
			if (end < maxValue) {
				// Try next, unless reset with next scaling
				if (base < maxNice)
					base = nextNiceStep(Math.nextUp(base));
				else {
					// Past the largest nice step, the search restarts at the smallest step one
					// multiplier higher.
					scale *= getMultiplier();
					base = niceSteps[0];
				}

				// Update and try again
				updateStep();
			} else
				done = true;
		}
	}

	/**
	 * Divides by the multiplier until the step fits the nice table, e.g. 250 becomes 0.25 with
	 * scale 1000.
	 */
	private double normalize(double step) {
		// Scale down until within the nice steps, moving the factor into scale
		while (step > maxNice) {
			step /= getMultiplier();
			scale *= getMultiplier();
		}

		return step;

	}

	/**
	 * Rounds towards negative infinity for negatives as well, e.g. floorTo(-3, 2) is -4.
	 */
	public static double floorTo(double value, double step) {
		if (value >= 0)
			return (Math.floor(value / step) * step);
		else
			return (-Math.ceil(Math.abs(value) / step) * step);
	}

	/**
	 * Returns the smallest nice step not below base, or 1 when base exceeds every entry.
	 */
	private double nextNiceStep(double base) {
		for (int i = 0, l = niceSteps.length; i < l; ++i)
			if (niceSteps[i] >= base)
				return niceSteps[i];

		// beyond the nice steps
		return 1;
	}

	private void updateStep() {
		step = base * scale;
	}

	//--start ------------getter methods
	public final double getStart() {
		return start;
	}

	public final double getStep() {
		return step;
	}

	//---- end --------------------------
	
	
	// Subclassing basics
	protected double[] getNiceSteps() {
		return NICE_STEPS;
	}

	protected  double getMultiplier() {
		return 10;
	}

}
