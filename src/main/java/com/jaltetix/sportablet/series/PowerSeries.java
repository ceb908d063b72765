/*
 * Power samples, shown as stored and labelled with the shared watt unit in every unit system.
 */
package com.jaltetix.sportablet.series;

/**
 * Watts.
 */
public final class PowerSeries extends Series {
	public PowerSeries(double[] watts, int sport) {
		super("power", watts, sport);
	}

	@Override
	public String getUnitLabel() {
		return Units.getPowerUnit();
	}
}
