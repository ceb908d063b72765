package com.jaltetix.sportablet.ui.fragments;

import com.jaltetix.sportablet.ui.components.ChartSeries;
import com.jaltetix.sportablet.ui.components.ChartSeriesListener;

final class ChartsSecondaryListener implements ChartSeriesListener {
    final ChartsFragment fragment;

    ChartsSecondaryListener(ChartsFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onSeriesSelected(ChartSeries allSeries) {
        ChartSeries prevSeries = fragment.timeSwitch.getCurrentSeries();
        ChartsFragment.buildChart(fragment, prevSeries, allSeries);
    }
}
