package com.jaltetix.chart;

public final class AxisBounds extends org.achartengine.c.d {

	private org.achartengine.b.b dataset;
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	
	public AxisBounds(org.achartengine.b.b dataset) {
		this.dataset = dataset;

		// Only the first series sets the bounds; this throws if the dataset has no series or the
		// first one is not a RangeSeries.
		RangeSeries rangeSeries = (RangeSeries)dataset.b()[0];
		minX = rangeSeries.f();
		maxX = rangeSeries.a();
		minY = rangeSeries.g();
		maxY = rangeSeries.b();

		super.a(minX, 0);
		super.b(maxX, 0);
		super.c(minY, 0);
		super.d(maxY, 0);

		// The same four-value array goes to both setters, so both hold an identical min-X, max-X,
		// min-Y, max-Y order.
		super.a(new double[] { minX, maxX, minY, maxY });
		super.b(new double[] { minX, maxX, minY, maxY });
	}
}
