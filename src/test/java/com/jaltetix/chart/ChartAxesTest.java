package com.jaltetix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;

import java.util.Arrays;

public class ChartAxesTest {

	@Test
	public void ticksTakeTheSmallestNiceStepThatCoversTheRange() {
		TickGenerator numbers = new TickGenerator(3, 47, 4);
		// Steps of 10 from 0 would end at 40 in 4 ticks, short of 47, so 20 is taken.
		assertEquals(0, numbers.getStart(), 0);
		assertEquals(20, numbers.getStep(), 1e-9);
		// 15 s steps would end at 195 s, short of 200 s, so the next time step (20 s) is taken.
		TimeTickGenerator seconds = new TimeTickGenerator(125000, 200000, 5);
		assertEquals(120000, seconds.getStart(), 0);
		assertEquals(20000, seconds.getStep(), 0);
		// Past a minute the steps scale by 60: an hour in 6 ticks gives 10 minutes.
		assertEquals(600000, new TimeTickGenerator(0, 3600000, 6).getStep(), 1e-6);
		// Floors toward minus infinity, so -3 goes to -4, not -2.
		assertEquals(-4, TickGenerator.floorTo(-3, 2), 0);
	}

	@Test
	public void timeAxesLabelDurationsInUtcAndSnapTheirMinimaToTheStep() {
		RangeSeries series = new RangeSeries("", true, true);
		series.add(65000, 125000);
		series.add(3725000, Double.POSITIVE_INFINITY);
		series.add(7000000, 200000);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		AxisBounds bounds = new AxisBounds(dataset);
		// The maximum leaves out the +inf gap marker.
		assertArrayEquals(new double[] { 65000, 7000000, 125000, 200000 }, bounds.getInitialRange(), 0);

		LabelFormatter chart = new LabelFormatter(dataset, bounds);
		chart.setTimePattern("HH:mm:ss");
		chart.setDatePattern("mm:ss");
		// 3725000 ms is 1 h 2 min 5 s. UTC adds no time-zone offset to a duration.
		assertEquals("01:02:05", chart.getXLabel(3725000));
		// 125000 ms is 2 min 5 s.
		assertEquals("02:05", chart.getYLabel(0, 125000));

		// 20-minute steps; ticks below the minimum are dropped, the drawn minimum moves down to 0.
		assertEquals(Arrays.asList(1200000.0, 2400000.0, 3600000.0, 4800000.0, 6000000.0),
				chart.getXLabels(65000, 7000000, 7));
		// The tick at 120000 lies below the 125000 minimum and is dropped.
		assertEquals(Arrays.asList(140000.0, 160000.0, 180000.0), chart.getYLabels(0, 125000, 200000, 5));
		// Labelling moved the minima down to the first tick: x to 0 and y to 120000.
		assertArrayEquals(new double[] { 0, 7000000, 120000, 200000 }, bounds.getInitialRange(), 0);
	}
}
