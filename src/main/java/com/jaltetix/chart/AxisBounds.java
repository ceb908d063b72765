/*
 * Renderer whose scale-0 axis range, pan limits and zoom limits are all set once, at construction,
 * to the X and Y extent of the dataset's first series.
 */
package com.jaltetix.chart;

public final class AxisBounds extends org.achartengine.renderer.XYMultipleSeriesRenderer {

	private org.achartengine.model.XYMultipleSeriesDataset dataset;
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	
	public AxisBounds(org.achartengine.model.XYMultipleSeriesDataset dataset) {
		this.dataset = dataset;

		// The first series must be a RangeSeries or this cast throws; its extent is copied into
		// primitives here, so points added later do not move these bounds.
		RangeSeries rangeSeries = (RangeSeries)dataset.getSeries()[0];
		minX = rangeSeries.getMinX();
		maxX = rangeSeries.getMaxX();
		minY = rangeSeries.getMinY();
		maxY = rangeSeries.getMaxY();

		super.setXAxisMin(minX, 0);
		super.setXAxisMax(maxX, 0);
		super.setYAxisMin(minY, 0);
		super.setYAxisMax(maxY, 0);

		super.setPanLimits(new double[] { minX, maxX, minY, maxY });
		super.setZoomLimits(new double[] { minX, maxX, minY, maxY });
	}
}
