package com.jaltetix.sportablet.series;

/**
 * The unit system used for display: distances are stored in meters and speeds in m/s, and each
 * unit system converts them and names its units.
 */
public abstract class Units {

	// Metric until AppPreferences.applyDistanceUnit reads the stored choice.
	public static Units current = new MetricUnits();

	public static void setMetric(boolean metric) {
		// Uses the shared instances. Display values are converted on each call, so the next call
		// after a switch uses the new system.
		current = metric ? MetricUnits.INSTANCE : ImperialUnits.INSTANCE;
	}

	public static String getHeartRateUnit() {
		return "bpm";
	}

	public static String getPowerUnit() {
		return "W";
	}

	public static String getEnergyUnit() {
		return "kcal";
	}

	// Also the values of the distanceUnit preference.
	public abstract String getLongDistanceUnit();

	public abstract String getSpeedUnit();

	public abstract String getPaceUnit();

	public String getCadenceUnit() {
		return "rpm";
	}

	public String getStrokeRateUnit() {
		return "spm";
	}

	public abstract double fromMeters(double meters);

	/**
	 * Inverse of fromMeters, so toMeters(fromMeters(m)) gives m back.
	 */
	public abstract double toMeters(double distance);

	/**
	 * Converts a speed in m/s to this system's speed unit; Pace.fromSpeed of the result gives
	 * the pace in minutes per distance unit.
	 */
	public abstract double toSpeed(double metersPerSecond);
}
