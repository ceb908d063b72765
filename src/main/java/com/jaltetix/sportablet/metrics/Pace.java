/*
 * Converts a speed in distance units per hour into minutes per distance unit.
 */
package com.jaltetix.sportablet.metrics;

final public class Pace extends Measure {
    public static double fromSpeed(double speed) {
        // NaN fails speed > 0, so it joins zero and negative speeds here.
        if (!(speed > 0) || (speed == Double.POSITIVE_INFINITY)) {
            return Double.POSITIVE_INFINITY;
        }else{
            // For example, 12 km/h gives 60 / 12 = 5 min/km.
            return 60d / speed;
        }
    }
}
