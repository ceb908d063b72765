/*
 * Metric unit system: kilometers, km/h and minutes per kilometer, converted from meters and m/s.
 */
package com.jaltetix.sportablet.series;

public final class MetricUnits extends Units {

	public static final MetricUnits INSTANCE = new MetricUnits();

	@Override
	public String getLongDistanceUnit() {
		return "km";
	}

	@Override
	public String getSpeedUnit() {
		return "km/h";
	}

	@Override
	public String getPaceUnit() {
		return "min/km";
	}

	@Override
	public double fromMeters(double meters) {
		// For example, 5000 m gives 5 km.
		return meters / 1000;
	}

	@Override
	public double toMeters(double distance) {
		return distance * 1000;
	}

	@Override
	public double toSpeed(double metersPerSecond) {
		// Uses 3600 seconds per hour over 1000 m per km; for example, 5 m/s gives 18 km/h.
		return metersPerSecond * 3.6;
	}
}
