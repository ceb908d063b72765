// Stands in for AChartEngine's org.achartengine.chart.LineChart (not served): draws the margins,
// the tick labels its overridable hooks give, the grid, each series as a line (a non-finite point
// breaks the line) and the axes with their titles.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** A number as a label. */
	protected String getLabel(double value) {
		return NumberFormat.getNumberInstance().format(value);
	}

	protected String getXLabel(double value) {
		return getLabel(value);
	}

	protected String getYLabel(int scale, double value) {
		return getLabel(value);
	}

	/** About count values from min to max where the X labels go. */
	protected List<Double> getXLabels(double min, double max, int count) {
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i <= count; i++)
			values.add(min + (max - min) * i / count);
		return values;
	}

	protected List<Double> getYLabels(int scale, double min, double max, int count) {
		return getXLabels(min, max, count);
	}

	private static double span(double min, double max) {
		double span = max - min;
		return span > 0 && !Double.isInfinite(span) ? span : 1;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.getMargins();
		float text = r.getLabelsTextSize(), title = r.getAxisTitleTextSize();
		float left = x + m[1], top = y + m[0], right = x + width - m[3];
		float bottom = y + height - m[2] - text - title - 8;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setColor(r.getBackgroundColor());
		canvas.drawRect(left, top, right, bottom, paint);

		// The axis range comes only from the renderer's initial range, unlike AChartEngine, which
		// uses the axis minima and maxima the renderer sets and takes any it leaves unset from the
		// series' own minima and maxima.
		double[] range = r.getInitialRange();
		List<Double> xTicks = getXLabels(range[0], range[1], r.getXLabels());
		List<Double> yTicks = getYLabels(0, range[2], range[3], r.getYLabels());
		// The hooks may have moved the minima, so the scales are taken after them.
		double minX = range[0], minY = range[2];
		double xScale = (right - left) / span(minX, range[1]);
		double yScale = (bottom - top) / span(minY, range[3]);

		paint.setTextSize(text);
		paint.setTextAlign(r.getXLabelsAlign());
		for (double v : xTicks) {
			float px = (float) (left + (v - minX) * xScale);
			paint.setColor(r.getGridColor());
			if (r.isShowGrid())
				canvas.drawLine(px, top, px, bottom, paint);
			paint.setColor(r.getLabelsColor());
			canvas.drawText(getXLabel(v), px, bottom + text + 2, paint);
		}
		paint.setTextAlign(r.getYLabelsAlign());
		float labelX = r.getYLabelsAlign() == Align.RIGHT ? left - 4 : (x + title + left) / 2;
		for (double v : yTicks) {
			float py = (float) (bottom - (v - minY) * yScale);
			paint.setColor(r.getGridColor());
			if (r.isShowGrid())
				canvas.drawLine(left, py, right, py, paint);
			paint.setColor(r.getLabelsColor());
			canvas.drawText(getYLabel(0, v), labelX, py + text / 3, paint);
		}

		paint.setColor(r.getLabelsColor());
		paint.setTextSize(title);
		paint.setTextAlign(Align.CENTER);
		canvas.drawText(r.getXTitle(), (left + right) / 2, bottom + text + title + 6, paint);
		canvas.save();
		canvas.rotate(-90, x + title, (top + bottom) / 2);
		canvas.drawText(r.getYTitle(), x + title, (top + bottom) / 2, paint);
		canvas.restore();

		paint.setStyle(Paint.Style.STROKE);
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		XYSeries[] series = dataset.getSeries();
		for (int i = 0; i < series.length; i++) {
			XYSeriesRenderer sr = r.getSeriesRendererAt(i);
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			Path path = new Path();
			boolean drawing = false;
			for (int j = 0; j < series[i].getItemCount(); j++) {
				double vx = series[i].getX(j), vy = series[i].getY(j);
				if (!Double.isFinite(vx) || !Double.isFinite(vy)) {
					drawing = false;
					continue;
				}
				float px = (float) (left + (vx - minX) * xScale), py = (float) (bottom - (vy - minY) * yScale);
				if (drawing)
					path.lineTo(px, py);
				else
					path.moveTo(px, py);
				drawing = true;
			}
			canvas.drawPath(path, paint);
		}
		canvas.restore();

		paint.setStrokeWidth(1);
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
	}
}
