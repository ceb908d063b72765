package com.jaltetix.sportablet.ui.fragments;

import com.jaltetix.sportablet.ui.components.ChartSeries;
import com.jaltetix.sportablet.ui.components.ChartSeriesListener;

final class ChartsPrimaryListener implements ChartSeriesListener {
    final ChartsFragment fragment;

    ChartsPrimaryListener(ChartsFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onSeriesSelected(ChartSeries series) {
        ChartSeries prevSeries = fragment.seriesList.getSelectedSeries();
        ChartsFragment.buildChart(fragment, series, prevSeries);
    }
}
