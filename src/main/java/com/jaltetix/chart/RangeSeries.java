/*
 * XY series that records whether each axis holds time values and keeps its own running maximum X
 * and Y.
 */
package com.jaltetix.chart;

public final class RangeSeries extends org.achartengine.model.XYSeries {
	private double	maxX		= -Double.MAX_VALUE;
	private double	maxY		= -Double.MAX_VALUE;
	public boolean	timeX;
	public boolean	timeY;

	public RangeSeries(String s, boolean timeX, boolean timeY) {
		super(s);
		this.timeX = timeX;
		this.timeY = timeY;
	}

	@Override
	public final double getMaxX() {
		return maxX;
	}

	@Override
	public final synchronized void add(double x, double y) {
		super.add(x, y);
		
		// An empty series reports -Double.MAX_VALUE; positive infinity and NaN fail these tests
		// and leave the maxima unchanged, though the point is still stored.
		if (x < Double.POSITIVE_INFINITY)
			maxX = Math.max(maxX, x);
		if (y < Double.POSITIVE_INFINITY)
			maxY = Math.max(maxY, y);
	}

	@Override
	public final double getMaxY() {
		return maxY;
	}

}
