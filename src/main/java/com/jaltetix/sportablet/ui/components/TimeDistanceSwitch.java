/*
 * Toggle that chooses between the time-based and distance-based chart series of a session.
 * Unchecked selects the time series and checked the distance series, and every setChecked call
 * reports the current one to the listener. bindData builds both series from the analyzer, resets
 * the toggle to unchecked, and hides it when there is no distance data.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.jaltetix.sportablet.series.Series;
import com.jaltetix.sportablet.workout.SessionAnalyzer;

public class TimeDistanceSwitch extends ToggleButton {
	private ChartSeries timeSeries;
	private ChartSeries distanceSeries;
	private ChartSeriesListener listener;
	private boolean dataAvailable;

	public TimeDistanceSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void bindData(SessionAnalyzer analyzer) {
		Series time = analyzer.getSeries("time");
		timeSeries = new ChartSeries(time, "#000000", true, true);
		Series distance = analyzer.getSeries("distance");
		distanceSeries = new ChartSeries(distance, "#000000", false, false);
		setTextOn("time\ndistance");
		setTextOff("time\ndistance");
		// If a listener is already set, this notifies it with the time series.
		setChecked(false);
		if (distance != null && distance.hasValues()) {
			dataAvailable = true;
		} else {
			setVisibility(View.GONE);
			// With no distance values the switch stays hidden, and data counts as available only
			// if the time series has values.
			dataAvailable = (time != null && time.hasValues());
		}
	}
	public final void setListener(ChartSeriesListener listener) {
		this.listener = listener;
	}

	public final boolean getDataAvailable() {
		return dataAvailable;
	}

	public final ChartSeries getCurrentSeries() {
		return isChecked() ? distanceSeries : timeSeries;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (listener != null)
			listener.onSeriesSelected(getCurrentSeries());
	}
}
