/*
 * Forwards spinner selections to a ChartSeriesListener by looking up the picked position in the
 * list's series collection; clearing the selection does nothing.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;
import android.widget.AdapterView;

final class ChartSeriesSpinnerListener implements AdapterView.OnItemSelectedListener {
	final ChartSeriesList list;
	private final ChartSeriesListener listener;

	ChartSeriesSpinnerListener(ChartSeriesList list, ChartSeriesListener listener) {
		this.list = list;
		this.listener = listener;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes list.series directly, so that list must hold the same items, in the
		// same order, as the adapter.
		listener.onSeriesSelected((ChartSeries)list.series.get(position));
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
