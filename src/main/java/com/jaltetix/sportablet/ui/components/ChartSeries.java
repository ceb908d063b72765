/*
 * Wraps a Series with a display color, a visibility flag and a choice between its transformed and
 * display values, for the chart series list and spinner.
 */
package com.jaltetix.sportablet.ui.components;

import android.graphics.Color;

import com.jaltetix.sportablet.series.Series;

public final class ChartSeries {
	private Series series;
	private int color;
	private boolean visible;
	private boolean useAltValues;
	
	public ChartSeries(Series series, String color, boolean visible, boolean useAltValues) {
		this.series = series;
		// Color.parseColor throws IllegalArgumentException on a color string it does not
		// recognize, so construction fails on a bad color.
		this.color = Color.parseColor(color);
		this.visible = visible;
		this.useAltValues = useAltValues;
	}
	
	public final int getColor() {
		return color;
	}
	
	public final String getName() {
		return series.getName();
	}

	public final boolean isVisible() {
		return visible;
	}
	
	public final double[] getValues() {
		return (useAltValues) ? series.getTransformedValues() : series.getDisplayValues();
	}
	
	public final String getLabel() {
		StringBuilder sb = new StringBuilder();
		sb.append(series.getName()).append(" ( ").append(series.getUnitLabel()).append(" )");
		return sb.toString();
	}
}
