package com.jaltetix.sportablet.metrics;

final public class Cadence extends Measure {
    public static double perMinute(double rpm) {
        if (!(rpm > 0) || (rpm == Double.POSITIVE_INFINITY)) {
            return Double.POSITIVE_INFINITY;
        }else{
            return 60d / rpm;
        }
    }
}
