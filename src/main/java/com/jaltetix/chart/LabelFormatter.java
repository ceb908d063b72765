/*
 * Line chart that computes its own axis ticks and labels. computeTicks builds a TickGenerator, or
 * a TimeTickGenerator for time axes, and keeps it in a field. getXLabels and getYLabels then read
 * that generator's step to floor the first series' minimum into the renderer's initial range.
 * Labels are numbers with up to five fraction digits, or UTC dates and times from the patterns
 * given to the setters, which must be set before the first time or date label is formatted.
 */
package com.jaltetix.chart;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class LabelFormatter extends org.achartengine.chart.LineChart {
	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();

	private org.achartengine.model.XYMultipleSeriesDataset dataset;
	private AxisBounds axisBounds;
	private TickGenerator tickGenerator;

	private boolean xIsTime;

	private String timePattern;
	private String datePattern;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormat;

	public LabelFormatter(org.achartengine.model.XYMultipleSeriesDataset dataset, AxisBounds axisBounds) {
		super(dataset, axisBounds);

		this.dataset = dataset;
		this.axisBounds = axisBounds;

		RangeSeries rangeSeries = (RangeSeries) dataset.getSeries()[0];
		xIsTime = rangeSeries.timeX;
	}

	private List computeTicks(double min, double max, int approximateCount,
			boolean isTime) {
		// Max 25 ticks
		if (approximateCount > 25)
			approximateCount = 25;

		// Make a tick generator for the range and count
		tickGenerator = isTime ? new TimeTickGenerator(min, max,
				approximateCount) : new TickGenerator(min, max,
				approximateCount);

		// Generate ticks
		List ticks = new ArrayList();

		// Stops after approximateCount + 1 candidates, skipped ones included, and excludes max
		// itself; e.g. min 3, max 17, count 5 gives step 5 from 0, so 0 is skipped, 5, 10 and 15
		// are kept, and 20 ends the loop.
		int maxGeneratedCount = 0;
		for (double value = tickGenerator.getStart(); value < max; value += tickGenerator.getStep()) {
			// limit the count
			if (maxGeneratedCount++ > approximateCount)
				break;

			// Skip values before min
			if (value >= min)
				ticks.add(value);
		}

		return ticks;
	}
	
	private boolean isTimeSeries(int index) {
		RangeSeries rangeSeries = (RangeSeries) dataset.getSeries()[index];
		return rangeSeries.timeY;
	}

	private DateFormat getTimeFormat() {
		// Built on first use and cached, so a pattern set after that has no effect.
		if (timeFormat == null) {
			try {
				timeFormat = new SimpleDateFormat(timePattern);
				timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			} catch(Exception e) {
			}
		}
		
		return timeFormat;
	}
	
	private DateFormat getDateFormat() {
		// Same caching as getTimeFormat, used for Y labels of time series.
		if (dateFormat == null) {
			try {
				dateFormat = new SimpleDateFormat(datePattern);
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			} catch(Exception e) {
			}
		}
		
		return dateFormat;
	}

	@Override
	protected final String getLabel(double value) {
		numberFormat.setMaximumFractionDigits(5);
		return numberFormat.format(value);
	}

	@Override
	protected final String getYLabel(int i, double value) {
		if (isTimeSeries(i)) {
			DateFormat format = getDateFormat();
			// The axis value is epoch milliseconds, rounded to a whole millisecond.
			Date d = new Date(Math.round(value));
			return format.format(d);
		} else {
			return getLabel(value);
		}
	}

	@Override
	protected final List getXLabels(double min, double max, int approximateCount) {
		List ticks = computeTicks(min, max, approximateCount, xIsTime);

		RangeSeries series = (RangeSeries) dataset.getSeries()[0];
		// Relies on tickGenerator having just been replaced by computeTicks; e.g. a first-series
		// minimum X of 3 with step 5 stores 0 at index 0.
		double roundedMin = TickGenerator.floorTo(series.getMinX(), tickGenerator.getStep());
		axisBounds.getInitialRange()[0] = roundedMin;

		return ticks;
	}

	@Override
	protected final List getYLabels(int i, double min, double max, int approximateCount) {
		List ticks = computeTicks(min, max, approximateCount, isTimeSeries(i));

		// Only the first Y scale updates the initial range, at index 2, with its minimum Y.
		if (i == 0) {
			RangeSeries series = (RangeSeries) dataset.getSeries()[0];
			double roundedMin = TickGenerator.floorTo(series.getMinY(), tickGenerator.getStep());
			axisBounds.getInitialRange()[2] = roundedMin;
		}

		return ticks;
	}

	@Override
	protected final String getXLabel(double value) {
		if (xIsTime) {
			DateFormat format = getTimeFormat();
			Date d = new Date(Math.round(value));
			return format.format(d);
		} else {
			return getLabel(value);
		}
	}
	
	public final void setTimePattern(String pattern) {
		timePattern = pattern;
	}
	
	public final void setDatePattern(String pattern) {
		datePattern = pattern;
	}
	
}
