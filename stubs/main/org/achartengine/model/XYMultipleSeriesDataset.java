// Stands in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (not served): the
// series a chart draws.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}

	public synchronized XYSeries[] getSeries() {
		return series.toArray(new XYSeries[0]);
	}
}
