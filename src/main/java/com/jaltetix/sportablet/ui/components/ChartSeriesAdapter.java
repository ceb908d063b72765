/*
 * Builds one row per ChartSeries for a spinner, showing the series name and a separator line, both
 * painted in the series color; the same row builder serves the closed view and the drop-down.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetix.sportablet.R;

import java.util.ArrayList;

public final class ChartSeriesAdapter extends ArrayAdapter<ChartSeries> {
	private Context context;
	private ArrayList series;

	public ChartSeriesAdapter(Context context, ArrayList series) {
		// Both overridden getters build rows through getRowView, so the base adapter's own row
		// creation is not used for display.
		super(context, R.id.entityName, series);
		this.context = context;
		this.series = series;
	}
	
	private View getRowView(int position, ViewGroup parent) {
		LayoutInflater lf= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so a fresh row is inflated on every call; passing false keeps
		// the row from being attached to parent here.
		View row = lf.inflate(R.layout.chartseries_list_row, parent, false);
		TextView entityName = (TextView)row.findViewById(R.id.entityName);
		ChartSeries seriesEntity = (ChartSeries)series.get(position);
		entityName.setText(seriesEntity.getName());
		entityName.setTextColor(seriesEntity.getColor());
		LinearLayout separator = (LinearLayout)row.findViewById(R.id.entSepLine);
		separator.setBackgroundColor(seriesEntity.getColor());
		return row;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, parent);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, parent);
	}
}
