/*
 * Spinner of chart series built from a SessionAnalyzer: loadSeries collects each available series
 * in a fixed order and records a default pick by sport, and the spinner's selected position
 * indexes back into that list. The index, selection and listener methods all act on the spinner,
 * while getSelectedSeries reads the list, so loadSeries has to run before it.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.workout.SessionAnalyzer;

import java.util.ArrayList;

public class ChartSeriesList extends LinearLayout {
    private Context context;
    private android.view.View root;
    private Spinner spinner;
    /**
     * Same order as the spinner's adapter, so a spinner position is an index into this list.
     */
    ArrayList series;
    /**
     * Zero, the first series, when neither pace nor speed qualifies.
     */
    private int defaultIndex;

    public ChartSeriesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        root = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chartseries_list_component, this);        
        this.spinner = (Spinner) root.findViewById(R.id.entities);
        this.context = context;
    }
    
    public final ChartSeries getSelectedSeries() {
        int index = spinner.getSelectedItemPosition();     
        return (ChartSeries) series.get(index);  
    }
    
    public final void setSelectedIndex(int index) {
        spinner.setSelection(index);
    }
    
    public final void loadSeries(SessionAnalyzer analyzer) {
        boolean biking = analyzer.isBiking();
        ArrayList list = new ArrayList();
        // Pace becomes the default for non-biking sessions and speed for biking ones; biking with
        // pace and speed gives the list pace, speed and default 1, running with both gives 0.
        defaultIndex = 0;
        // Order is fixed as pace, speed, cadence, heart rate, power, altitude; a missing series is
        // skipped and the later ones move up one index.
        if (analyzer.hasSeries("pace")) { 
            list.add(new ChartSeries(analyzer.getSeries("pace"), "#3d6ee5", true, true));
            if (!biking) {
                defaultIndex = (list.size() - 1);
            }
        }
        if (analyzer.hasSeries("speed")) { 
            list.add(new ChartSeries(analyzer.getSeries("speed"), "#00b7ef", false, false));
            if (biking) {
                defaultIndex = (list.size() - 1);
            }
        }
        if (analyzer.hasSeries("cadence")) { 
            list.add(new ChartSeries(analyzer.getSeries("cadence"), "#3de53d", false, false));
        }
        if (analyzer.hasSeries("heart rate")) { 
            list.add(new ChartSeries(analyzer.getSeries("heart rate"), "#e53d3d", false, false));
        }
        if (analyzer.hasSeries("power")) { 
            list.add(new ChartSeries(analyzer.getSeries("power"), "#b45fbe", false, false));
        }
        if (analyzer.hasSeries("altitude")) { 
            list.add(new ChartSeries(analyzer.getSeries("altitude"), "#b05800", false, false));
        }
        // Replaces the previous list and adapter, so earlier spinner positions now refer to the
        // new list.
        series = list;
        spinner.setAdapter(new ChartSeriesAdapter(context, series));
    }

    public final void setListener(ChartSeriesListener listener) {
        spinner.setOnItemSelectedListener(new ChartSeriesSpinnerListener(this, listener));
    }

    public final int getSelectedIndex() {
        return spinner.getSelectedItemPosition();
    }

    public final void restoreDefault() {
        spinner.setSelection(this.defaultIndex);
    }
}
