package com.jaltetix.sportablet.workout.geo;

import com.jaltetix.sportablet.metrics.Semicircles;

public final class GeoConversion {
	/**
	 * Micro-degrees to the device's integer units; no position (infinity) gives the
	 * Integer.MAX_VALUE marker that Coordinates.isValid tests.
	 */
	public static int degreesToInt(double microDegrees) {
		// Infinity of either sign gives the marker. NaN and finite values go to the conversion.
		if(Double.isInfinite(microDegrees))
			return Integer.MAX_VALUE;
		return Semicircles.fromMicrodegrees(microDegrees);
	}
}
