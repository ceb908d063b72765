/*
 * Redraws the fragment's chart when a y-axis series is picked, pairing it with the x-axis series
 * that the fragment's time switch currently shows.
 */
package com.jaltetix.sportablet.ui.fragments;

import com.jaltetix.sportablet.ui.components.ChartSeries;
import com.jaltetix.sportablet.ui.components.ChartSeriesListener;

final class ChartsYAxisListener implements ChartSeriesListener {
    final ChartsFragment fragment;

    ChartsYAxisListener(ChartsFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onSeriesSelected(ChartSeries series) {
        ChartSeries xSeries = fragment.timeSwitch.getCurrentSeries();
        // buildChart is static, so the fragment is passed in explicitly.
        ChartsFragment.buildChart(fragment, xSeries, series);
    }
}
