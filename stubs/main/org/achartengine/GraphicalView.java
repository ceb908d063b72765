// Stands in for AChartEngine's org.achartengine.GraphicalView (not served): a view that draws its
// chart over its whole size.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.LineChart;

public class GraphicalView extends View {
	private final LineChart chart;
	private final Paint paint = new Paint();

	public GraphicalView(Context context, LineChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}
}
