// Stands in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (not served):
// axis range, margins, titles, label counts, sizes and colours a chart draws with. Settings for
// the legend, the chart title, panning and zooming are accepted and not used.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	/** minX, maxX, minY, maxY: the range drawn; a chart's label hooks may move it. */
	private final double[] range = { 0, 1, 0, 1 };
	private int[] margins = { 20, 30, 10, 20 };
	private String xTitle = "", yTitle = "";
	private Align xLabelsAlign = Align.CENTER, yLabelsAlign = Align.CENTER;
	private int xLabels = 5, yLabels = 5;
	private float labelsTextSize = 10, axisTitleTextSize = 12;
	private boolean showGrid;
	private int backgroundColor = Color.BLACK, marginsColor = Color.BLACK;
	private int axesColor = Color.LTGRAY, gridColor = Color.DKGRAY, labelsColor = Color.LTGRAY;
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	/**
	 * The scale argument is ignored: AChartEngine keeps a separate X and Y range for each scale
	 * (one scale per Y axis), while here every scale writes into the one shared range array.
	 */
	public void setXAxisMin(double min, int scale) { range[0] = min; }
	public void setXAxisMax(double max, int scale) { range[1] = max; }
	public void setYAxisMin(double min, int scale) { range[2] = min; }
	public void setYAxisMax(double max, int scale) { range[3] = max; }
	public double[] getInitialRange() { return range; }

	/**
	 * AChartEngine stores these limits and switches and applies them when it pans, zooms and draws
	 * the legend, title and background; here each call is dropped.
	 */
	public void setPanLimits(double[] limits) { }
	public void setZoomLimits(double[] limits) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setZoomEnabled(boolean x, boolean y) { }
	public void setShowLegend(boolean show) { }
	public void setLegendTextSize(float size) { }
	public void setChartTitleTextSize(float size) { }
	public void setApplyBackgroundColor(boolean apply) { }

	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setXLabelsAlign(Align align) { xLabelsAlign = align; }
	public Align getXLabelsAlign() { return xLabelsAlign; }
	public void setYLabelsAlign(Align align) { yLabelsAlign = align; }
	public Align getYLabelsAlign() { return yLabelsAlign; }
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public int getYLabels() { return yLabels; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public boolean isShowGrid() { return showGrid; }

	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public int getMarginsColor() { return marginsColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setGridColor(int color) { gridColor = color; }
	public int getGridColor() { return gridColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }

	public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }
}
