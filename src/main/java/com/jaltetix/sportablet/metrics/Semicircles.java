/*
 * Converts microdegrees into whole semicircles, rounding to the nearest one.
 */
package com.jaltetix.sportablet.metrics;

final public class Semicircles extends Measure {
    
	final private static double SEMICIRCLES_PER_MICRODEGREE = 11.930464711111112;
	
	public static int fromMicrodegrees(double microdegrees) {
		// For example, 1,000,000 microdegrees gives 11930464.71, which rounds to 11930465.
		return (int) Math.round(SEMICIRCLES_PER_MICRODEGREE * microdegrees);
	}
}
