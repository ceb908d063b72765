package com.jaltetix.sportablet.workout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jaltetix.sportablet.series.CadenceSeries;
import com.jaltetix.sportablet.series.DistanceSeries;
import com.jaltetix.sportablet.series.HeartRateSeries;
import com.jaltetix.sportablet.series.PowerSeries;
import com.jaltetix.sportablet.series.SpeedSeries;
import com.jaltetix.sportablet.series.TimeSeries;
import com.jaltetix.sportablet.series.Units;

import org.junit.After;
import org.junit.Test;

public class SessionAnalyzerTest {
	private static final double INF = Double.POSITIVE_INFINITY;

	/** Builds the series as the readers do, then sets the sport, which adds pace and computes stats. */
	private static SessionAnalyzer analyze(int sport, double[] heartRates, double[] powers) {
		// Five samples 10 s apart (times in ms), over 0, 30, 60, 100 and 140 m.
		SessionAnalyzer analyzer = new SessionAnalyzer();
		TimeSeries times = new TimeSeries(new double[] {0, 10000, 20000, 30000, 40000}, sport);
		DistanceSeries distances = new DistanceSeries(new double[] {0, 30, 60, 100, 140}, sport);
		analyzer.addSeries(times);
		analyzer.addSeries(distances);
		analyzer.addSeries(new SpeedSeries(distances, times, sport));
		analyzer.addSeries(new HeartRateSeries(heartRates, sport));
		analyzer.addSeries(new CadenceSeries(new double[] {80, 80, 90, 90, 90}, sport));
		analyzer.addSeries(new PowerSeries(powers, sport));
		analyzer.setSport(sport);
		return analyzer;
	}

	@After
	public void metric() {
		// Units is global, so restoring metric keeps one test's imperial switch from leaking into
		// the next.
		Units.setMetric(true);
	}

	@Test
	public void computesTotalsAndStatisticsSkippingGaps() {
		// INF marks a missing sample.
		SessionAnalyzer a = analyze(0, new double[] {100, 110, INF, 130, 140}, new double[] {200, 220, 240, INF, 260});
		assertEquals(40, a.duration, 1e-9);
		assertEquals(140, a.distance, 1e-9);
		// speeds 3, 3, 4, 4 m/s after the first sample, shown in km/h
		assertEquals(10.8, a.getMinSpeed(), 1e-9);
		assertEquals(12.6, a.getAverageSpeed(), 1e-9);
		assertEquals(14.4, a.getMaxSpeed(), 1e-9);
		// the first value of each cluster counts for min and max too
		assertEquals(100, a.getMinHeartRate(), 1e-9);
		// Averages take each 10 s interval at the mean of its two ends and skip intervals that
		// touch a gap. Heart rate is (105 + 135) / 2 = 120, cadence (80 + 85 + 90 + 90) / 4 =
		// 86.25, and power (210 + 230) / 2 = 220.
		assertEquals(120, a.avgHeartRate, 1e-9);
		assertEquals(140, a.maxHeartRate, 1e-9);
		assertEquals(80, a.getMinCadence(), 1e-9);
		assertEquals(86.25, a.avgCadence, 1e-9);
		assertEquals(90, a.getMaxCadence(), 1e-9);
		assertEquals(200, a.getMinPower(), 1e-9);
		assertEquals(220, a.getAvgPower(), 1e-9);
		assertEquals(260, a.getMaxPower(), 1e-9);
	}

	@Test
	public void seriesWithoutValuesLeaveTheirStatisticsMissing() {
		// Only gaps, or no values at all, leave the series out and the statistics at INF.
		SessionAnalyzer a = analyze(0, new double[] {INF, INF, INF, INF, INF}, new double[0]);
		assertFalse(a.hasSeries("heart rate"));
		assertFalse(a.hasSeries("power"));
		assertEquals(INF, a.getMinHeartRate(), 0);
		assertEquals(INF, a.getAvgPower(), 0);
	}

	@Test
	public void paceAndUnitsFollowTheSportAndTheUnitSystem() {
		SessionAnalyzer run = analyze(0, new double[5], new double[0]);
		assertEquals("min/km", run.getSeries("pace").getUnitLabel());
		assertEquals("spm", run.getSeries("cadence").getUnitLabel());
		// 3 m/s is 10.8 km/h, 60 / 10.8 minutes per km; the transformed pace is in ms
		assertEquals(60 / 10.8, run.getSeries("pace").getDisplayValues()[1], 1e-9);
		assertEquals(60 / 10.8 * 60000, run.getSeries("pace").getTransformedValues()[1], 1e-6);
		assertEquals(INF, run.getSeries("pace").getDisplayValues()[0], 0);

		run.setSport(1);
		assertEquals("rpm", run.getSeries("cadence").getUnitLabel());

		Units.setMetric(false);
		assertEquals("min/mi", run.getSeries("pace").getUnitLabel());
		assertEquals("mph", run.getSeries("speed").getUnitLabel());
		// 3 m/s is 10800 / 1609.344 ≈ 6.71 mph, or about 8.94 min/mi.
		assertEquals(60 / (3 * 3600 / 1609.344), run.getSeries("pace").getDisplayValues()[1], 1e-9);
		assertEquals(140 / 1609.344, run.getSeries("distance").getDisplayValues()[4], 1e-12);
		assertEquals(3 * 3600 / 1609.344, run.getMinSpeed(), 1e-9);
	}

	@Test
	public void rebuildsMissingAndBackwardDistancesFromPositions() {
		SessionAnalyzer a = new SessionAnalyzer();
		// 0.001 degree of latitude on the equator is 110.574 m on the WGS84 ellipsoid
		double[] lats = {0, 1000, 2000, INF, 3000};
		double[] lons = {0, 0, 0, INF, 0};
		double[] corrected = a.cumulativeDistances(lats, lons, new double[] {INF, INF, 50, INF, INF});
		assertEquals(0, corrected[0], 0);
		assertEquals(110.574, corrected[1], 1e-3);
		// a recorded distance that goes backwards is rebuilt as well
		assertEquals(221.149, corrected[2], 1e-3);
		// without a position the total carries over
		assertEquals(corrected[2], corrected[3], 0);
		assertEquals(corrected[3], corrected[4], 0);
		// and so does a recorded distance that goes backwards where the position is missing
		assertEquals(250, a.cumulativeDistances(lats, lons, new double[] {0, 200, 250, 100, INF})[4], 0);
		// Recorded distances that never go back come out unchanged, with their own length (3), not
		// the positions' (5).
		assertArrayEquals(new double[] {0, 10, 25}, a.cumulativeDistances(lats, lons, new double[] {0, 10, 25}), 0);
	}
}
