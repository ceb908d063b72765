/*
 * Callback handed the ChartSeries that a user picks in the series spinner.
 */
package com.jaltetix.sportablet.ui.components;

public interface ChartSeriesListener {
	void onSeriesSelected(ChartSeries series);
}
