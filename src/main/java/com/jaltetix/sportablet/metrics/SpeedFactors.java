package com.jaltetix.sportablet.metrics;

final public class SpeedFactors extends Measure {
    
	final private static double SPEED_SCALE_FACTOR = 11.930464711111112;
	
	public static int scale(double metersPerSecond) {
		return (int) Math.round(SPEED_SCALE_FACTOR * metersPerSecond);
	}
}
