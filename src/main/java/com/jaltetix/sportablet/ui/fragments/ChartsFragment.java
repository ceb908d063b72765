/*
 * Draws an x/y line chart for one selected session using achartengine. onActivitySelected stores
 * the session, and refreshChart runs once the views exist. refreshChart binds the x-axis switch
 * and the y-series list to the session, restores their saved state from the "SingleActivity" keys
 * of MemoryStore, and then attaches their listeners. onPause writes that state back. buildChart
 * replaces the chart shown in the chart layout with a new dataset, renderer and view.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltetix.chart.AxisBounds;
import com.jaltetix.chart.LabelFormatter;
import com.jaltetix.chart.RangeSeries;
import com.jaltetix.sportablet.ui.components.ChartSeries;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.MemoryStore;
import com.jaltetix.sportablet.ui.components.ChartSeriesList;
import com.jaltetix.sportablet.ui.components.TimeDistanceSwitch;
import com.jaltetix.sportablet.workout.SessionAnalyzer;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartsFragment extends BaseFragment implements ActivitySelectionCallback {

    private SessionAnalyzer activity;
    AxisBounds chartRenderer;
    XYMultipleSeriesDataset chartData;
    GraphicalView chartView;
    TimeDistanceSwitch timeSwitch;
    ChartSeriesList seriesList;
    View rootView;

    /**
     * Pairs the values by index, so the y array must hold at least as many values as the x array.
     * Every call replaces chartData, chartRenderer and chartView, and swaps the new view into the
     * layout.
     */
    static void buildChart(ChartsFragment fragment, ChartSeries xItem, ChartSeries yItem) {
        fragment.chartData = new XYMultipleSeriesDataset();
        XYMultipleSeriesDataset dataset = fragment.chartData;
        double[] xValues = xItem.getValues();
        double[] yValues = yItem.getValues();
        // The visibility flag of each item is passed as the corresponding boolean argument of
        // RangeSeries.
        boolean xIsTime = xItem.isVisible();
        boolean yIsTime = yItem.isVisible();
        RangeSeries series = new RangeSeries("", xIsTime, yIsTime);
        int length = xValues.length;
        for (int i = 0; i < length; i++) {
            series.add(xValues[i], yValues[i]);
        }
        dataset.addSeries(series);
        // Refers to the same dataset that was just filled; the renderer is built on top of it.
        XYMultipleSeriesDataset rendererData = fragment.chartData;
        String xTitle = xItem.getLabel();
        String yTitle = yItem.getLabel();
        AxisBounds renderer = new AxisBounds(rendererData);
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        // In achartengine the margins are ordered top, left, bottom, right. The wider left margin
        // leaves room for the right-aligned y labels.
        renderer.setMargins(new int[]{15, 75, 15, 15});
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setShowGrid(true);
        renderer.setShowLegend(false);
        renderer.setXLabels(10);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabels(10);
        renderer.setMarginsColor(Color.argb(255, 240, 240, 240));
        renderer.setApplyBackgroundColor(true);
        renderer.setAxesColor(Color.argb(255, 56, 126, 190));
        renderer.setGridColor(Color.argb(255, 110, 148, 204));
        renderer.setBackgroundColor(Color.argb(255, 255, 255, 255));
        renderer.setLabelsColor(Color.argb(255, 33, 59, 140));
        // Panning and zooming are allowed along the x axis only, so the y range stays fixed.
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(true, false);
        fragment.chartRenderer = renderer;
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(yItem.getColor());
        seriesRenderer.setLineWidth(2);
        // The dataset holds exactly one series, and this is its one renderer; achartengine matches
        // them by index.
        fragment.chartRenderer.addSeriesRenderer(seriesRenderer);
        Context context = fragment.context;
        LabelFormatter chart = new LabelFormatter(fragment.chartData, fragment.chartRenderer);
        chart.setTimePattern("HH:mm:ss");
        chart.setDatePattern("mm:ss");
        fragment.chartView = new GraphicalView(context, chart);
        LinearLayout layout = (LinearLayout) fragment.rootView.findViewById(R.id.chart);
        // The old chart is removed first, so repeated calls replace it instead of stacking views.
        // The -1, -1 layout size means MATCH_PARENT in both directions.
        layout.removeAllViews();
        layout.addView(fragment.chartView, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Returns early with a log entry when no session has been selected yet. Otherwise the switch's
     * bindData decides whether chart data exists, and the chart container and the no-chart view
     * are shown accordingly.
     */
    private void refreshChart() {
        if (activity == null) {
            AppLog.error("null activity in chart fragment");
            return;
        }
        View chartContainer = rootView.findViewById(R.id.chartContainer);
        View noChart = rootView.findViewById(R.id.noChart);
        timeSwitch.bindData(activity);
        boolean available = timeSwitch.getDataAvailable();
        noChart.setVisibility(available ? View.GONE : View.VISIBLE);
        chartContainer.setVisibility(available ? View.VISIBLE : View.GONE);

        if (available) {
            // Restore state from memory store
            Boolean savedTimeSwitchState = (Boolean) MemoryStore.getValue("SingleActivity", "xSwitchState");
            // The saved switch state is applied before the listener is attached, so restoring it
            // does not go through ChartsXAxisListener.
            if (savedTimeSwitchState != null) {
                timeSwitch.setChecked(savedTimeSwitchState);
            }
            timeSwitch.setListener(new ChartsXAxisListener(this));
            seriesList.loadSeries(activity);
            // When a series index was saved it is selected again; otherwise the list falls back to
            // its default selection.
            Integer savedSeriesIndex = (Integer) MemoryStore.getValue("SingleActivity", "ySeriesIndex");
            if (savedSeriesIndex != null) {
                seriesList.setSelectedIndex(savedSeriesIndex);
            } else {
                seriesList.restoreDefault();
            }
            // Attached last, so loading the series and restoring the selection happen before the
            // listener is in place.
            seriesList.setListener(new ChartsYAxisListener(this));
        }
    }

    @Override
    public final void onActivitySelected(SessionAnalyzer activity) {
        this.activity = activity;
        if (rootView != null) {
            // the views exist only after onCreateView
            refreshChart();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chart_fragment, container, false);

        timeSwitch = (TimeDistanceSwitch) rootView.findViewById(R.id.timeSpace);
        seriesList = (ChartSeriesList) rootView.findViewById(R.id.leftEntities);
        // Covers a session that was selected before the view existed; with no session yet,
        // refreshChart only logs and returns.
        refreshChart();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so that refreshChart can restore the same axes the next time the
        // chart is shown.
        Boolean xSwitchState = timeSwitch.isChecked();
        Integer ySeriesIndex = seriesList.getSelectedIndex();
        MemoryStore.put("SingleActivity", "xSwitchState", xSwitchState);
        MemoryStore.put("SingleActivity", "ySeriesIndex", ySeriesIndex);
    }
}
