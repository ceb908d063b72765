/*
 * Imperial unit system: miles, miles per hour and minutes per mile, converted from meters and m/s
 * through the meters-per-mile factor.
 */
package com.jaltetix.sportablet.series;

public final class ImperialUnits extends Units {

	public static final ImperialUnits INSTANCE = new ImperialUnits();

	private static final double METERS_PER_MILE = 1609.344;

	@Override
	public String getLongDistanceUnit() {
		return "mi";
	}

	@Override
	public String getSpeedUnit() {
		return "mph";
	}

	@Override
	public String getPaceUnit() {
		return "min/mi";
	}

	@Override
	public double fromMeters(double meters) {
		// For example, 5000 m gives about 3.107 mi.
		return meters / METERS_PER_MILE;
	}

	@Override
	public double toMeters(double distance) {
		return distance * METERS_PER_MILE;
	}

	@Override
	public double toSpeed(double metersPerSecond) {
		// m/s times 3600 gives meters per hour; for example, 4.4704 m/s is 16093.44 m/h, which is
		// 10 mph.
		return metersPerSecond * 3600 / METERS_PER_MILE;
	}
}
