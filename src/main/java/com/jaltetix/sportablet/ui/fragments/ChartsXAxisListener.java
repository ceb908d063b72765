/*
 * When a new x-axis series is picked, rebuilds the fragment's chart against whichever y series the
 * series list currently has selected.
 */
package com.jaltetix.sportablet.ui.fragments;

import com.jaltetix.sportablet.ui.components.ChartSeries;
import com.jaltetix.sportablet.ui.components.ChartSeriesListener;

final class ChartsXAxisListener implements ChartSeriesListener {
    final ChartsFragment fragment;

    ChartsXAxisListener(ChartsFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onSeriesSelected(ChartSeries series) {
        ChartSeries ySeries = fragment.seriesList.getSelectedSeries();
        ChartsFragment.buildChart(fragment, series, ySeries);
    }
}
