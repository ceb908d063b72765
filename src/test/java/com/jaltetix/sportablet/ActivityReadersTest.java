/*
 * Writes small FIT, TCX and GPX files into a temporary folder and imports each through its
 * reader's file constructor to check the summary. It then parses the getData result into a fresh
 * reader to check the series. Edits to the file text add a lap split, a fractional second, another
 * sport name or a truncation, and the tests check how each reader handles them.
 */
package com.jaltetix.sportablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltetix.sportablet.e.gpx.GpxTrackReader;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.workout.SessionAnalyzer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Each reader reads a file's summary on import, then parses its stored copy for display. */
@RunWith(RobolectricTestRunner.class)
public class ActivityReadersTest {
	private static final double INF = Double.POSITIVE_INFINITY;
	private static final long START = TestFiles.START;
	/**
	 * Time series are in milliseconds, and the five points are 10 s apart.
	 */
	private static final double[] TIMES = {0, 10000, 20000, 30000, 40000};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Compares the transformed values of the named series within 1e-6, using the name as the
	 * failure message.
	 */
	private static void assertSeries(SessionAnalyzer a, String name, double... values) {
		assertArrayEquals(name, values, a.getSeries(name).getTransformedValues(), 1e-6);
	}

	@Test
	public void readsFitSummaryThenSeries() throws Exception {
		FitActivity imported = new FitActivity(TestFiles.fit(folder.newFile("run.fit"), 0, 5).getPath());
		assertEquals(START, imported.startTime);
		assertEquals(120, imported.distance, 1e-3);
		assertEquals(40, imported.duration, 1e-3);
		assertEquals(12, imported.energy, 0);
		// The mean of the five heart rates, 100 to 140 in steps of 10, is 120.
		assertEquals(120, imported.avgHeartRate, 0);
		assertEquals(0, imported.getSport());
		assertEquals(2, imported.dataType);
		assertTrue(imported.hasTrack);

		FitActivity shown = new FitActivity();
		shown.parse(imported.getData());
		assertSeries(shown, "time", TIMES);
		// Distance grows by 30 m every 10 s, so the derived speed is 3 m/s after the first point;
		// the first point has no step before it and gets infinity.
		assertSeries(shown, "distance", 0, 30, 60, 90, 120);
		assertSeries(shown, "heart rate", 100, 110, 120, 130, 140);
		// Latitude display values are in micro-degrees, here 45.001 degrees at the second point.
		assertEquals(45001000, shown.getSeries("latitude").getDisplayValues()[1], 0.1);
		// no device speed: derived from distance over time
		assertSeries(shown, "speed", INF, 3, 3, 3, 3);
		assertEquals(40, shown.duration, 0);
		assertEquals(120, shown.avgHeartRate, 1e-9);
		assertEquals(140, shown.maxHeartRate, 0);
	}

	@Test
	public void truncatedFitFileIsRefused() throws Exception {
		File file = TestFiles.fit(folder.newFile("cut.fit"), 0, 5);
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Closing the stream before the read ensures the half-length content is on disk.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Arrays.copyOf(bytes, bytes.length / 2));
		}
		// If the constructor returns, fail throws an AssertionError, which the RuntimeException
		// catch does not swallow. A checked exception would also escape and fail the test.
		try {
			new FitActivity(file.getPath());
			fail("a truncated file must not import");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void readsTcxWithoutPositions() throws Exception {
		File file = TestFiles.tcx(folder.newFile("ride.tcx"), 0);
		TcxActivityReader imported = new TcxActivityReader(file.getPath());
		assertEquals(START, imported.startTime);
		// Biking maps to sport 1; the same file with Other in its place maps to 3.
		assertEquals(1, imported.getSport());
		assertEquals(120, imported.distance, 0);
		assertEquals(40, imported.duration, 0);
		File other = TestFiles.tcx(folder.newFile("other.tcx"), 0);
		Files.write(other.toPath(), new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8).replace("Biking", "Other").getBytes(StandardCharsets.UTF_8));
		assertEquals(3, new TcxActivityReader(other.getPath()).getSport());

		TcxActivityReader shown = new TcxActivityReader();
		shown.parse(imported.getData());
		assertSeries(shown, "time", TIMES);
		assertSeries(shown, "distance", 0, 30, 60, 90, 120);
		// 2.5 differs from the 3 m/s that distance over time gives, so this series holds the speed
		// values from the file.
		assertSeries(shown, "speed", 2.5, 2.5, 2.5, 2.5, 2.5);
		assertSeries(shown, "power", 200, 201, 202, 203, 204);
		// The file holds no positions, so no latitude series is made.
		assertFalse(shown.hasSeries("latitude"));
		assertEquals(120, shown.avgHeartRate, 1e-9);
		assertEquals(9, shown.energy, 0); // the laps' calories
	}

	@Test
	public void readsTcxLapsRecordedWithoutPauseAsOneTrack() throws Exception {
		// the fourth point opens a second lap, ten seconds after the third like every other point
		File file = TestFiles.tcx(folder.newFile("laps.tcx"), 0);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		int fourth = text.indexOf("<Trackpoint><Time>2023-11-14T22:13:50Z");
		// Just before the fourth point, the inserted text closes the first track and lap and opens
		// a new lap of 10 s, 30 m and 3 calories.
		Files.write(file.toPath(), (text.substring(0, fourth) + "</Track></Lap><Lap StartTime=\"2023-11-14T22:13:50Z\"><TotalTimeSeconds>10</TotalTimeSeconds>"
				+ "<DistanceMeters>30</DistanceMeters><Calories>3</Calories><Track>" + text.substring(fourth)).getBytes(StandardCharsets.UTF_8));
		TcxActivityReader shown = new TcxActivityReader();
		shown.parse(new TcxActivityReader(file.getPath()).getData());
		// The lap boundary adds no gap, so the times stay 10 s apart.
		assertSeries(shown, "time", TIMES);
	}

	@Test
	public void readsFractionsOfASecondInGpxAndTcxTimes() throws Exception {
		File gpx = TestFiles.gpx(folder.newFile("walk.gpx"), 0);
		File tcx = TestFiles.tcx(folder.newFile("ride.tcx"), 0);
		for (File file : new File[] {gpx, tcx}) {
			// The second point gets half a second more, so its time reads 10500 ms in both
			// formats.
			Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("22:13:30Z", "22:13:30.5Z").getBytes(StandardCharsets.UTF_8));
		}
		GpxTrackReader walk = new GpxTrackReader();
		walk.parse(new GpxTrackReader(gpx.getPath()).getData());
		assertEquals(10500, walk.getSeries("time").getTransformedValues()[1], 0);
		TcxActivityReader ride = new TcxActivityReader();
		ride.parse(new TcxActivityReader(tcx.getPath()).getData());
		assertEquals(10500, ride.getSeries("time").getTransformedValues()[1], 0);
	}

	@Test
	public void readsGpxAcrossSegments() throws Exception {
		File file = TestFiles.gpx(folder.newFile("walk.gpx"), 0);
		GpxTrackReader imported = new GpxTrackReader(file.getPath());
		assertEquals("Morning walk", imported.title);
		assertEquals(START, imported.startTime);
		assertEquals(3, imported.dataType);

		GpxTrackReader shown = new GpxTrackReader();
		shown.parse(imported.getData());
		// the time of the gap between segments is left out, and so is the distance across it
		assertSeries(shown, "time", 0, 10000, 20000, 20000, 30000);
		// Each step covers the same distance, and the fourth point, the first of the second
		// segment, repeats the third point's distance.
		double step = 111.1318;
		assertArrayEquals(new double[] {0, step, 2 * step, 2 * step, 3 * step}, shown.getSeries("distance").getTransformedValues(), 0.01);
		assertSeries(shown, "heart rate", 100, 110, 120, 130, 140);
		assertSeries(shown, "altitude", 100, 101, 102, 103, 104);
		// Duration is the last time, 30000 ms, given in seconds, because the gap between segments
		// is left out.
		assertEquals(30, shown.duration, 0);
	}
}
