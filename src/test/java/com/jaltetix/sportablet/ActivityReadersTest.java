package com.jaltetix.sportablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garmin.fit.DateTime;
import com.garmin.fit.Fit;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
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
import java.util.Date;

/** Each reader reads a file's summary on import, then parses its stored copy for display. */
@RunWith(RobolectricTestRunner.class)
public class ActivityReadersTest {
	private static final double INF = Double.POSITIVE_INFINITY;
	private static final long START = 1700000000000L;
	private static final double[] TIMES = {0, 10000, 20000, 30000, 40000};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A run of five records ten seconds apart, 30 m each, heart rate rising by 10 from 100. */
	static File writeFit(File file, int records) {
		FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
		FileIdMesg id = new FileIdMesg();
		id.setType(com.garmin.fit.File.ACTIVITY);
		id.setTimeCreated(new DateTime(new Date(START)));
		encoder.write(id);
		for (int i = 0; i < records; i++) {
			RecordMesg record = new RecordMesg();
			record.setTimestamp(new DateTime(new Date(START + i * 10000L)));
			record.setPositionLat((int) Math.round((45 + i * 0.001) * 1e6 * 11.930464711111112));
			record.setPositionLong((int) Math.round(7 * 1e6 * 11.930464711111112));
			record.setDistance(i * 30f);
			record.setHeartRate((short) (100 + 10 * i));
			record.setCadence((short) 80);
			encoder.write(record);
		}
		SessionMesg session = new SessionMesg();
		session.setStartTime(new DateTime(new Date(START)));
		session.setTimestamp(new DateTime(new Date(START + 40000)));
		session.setStartPositionLat(1);
		session.setSport(com.garmin.fit.Sport.RUNNING);
		session.setTotalTimerTime(40f);
		session.setTotalDistance(120f);
		session.setTotalCalories(12);
		session.setAvgHeartRate((short) 120);
		encoder.write(session);
		encoder.close();
		return file;
	}

	private File write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static void assertSeries(SessionAnalyzer a, String name, double... values) {
		assertArrayEquals(name, values, a.getSeries(name).getTransformedValues(), 1e-6);
	}

	@Test
	public void readsFitSummaryThenSeries() throws Exception {
		FitActivity imported = new FitActivity(writeFit(folder.newFile("run.fit"), 5).getPath());
		assertEquals(START, imported.startTime);
		assertEquals(120, imported.distance, 1e-3);
		assertEquals(40, imported.duration, 1e-3);
		assertEquals(12, imported.energy, 0);
		assertEquals(120, imported.avgHeartRate, 0);
		assertEquals(0, imported.getSport());
		assertEquals(2, imported.intensity);
		assertTrue(imported.hasTrack);

		FitActivity shown = new FitActivity();
		shown.parse(imported.getData());
		assertSeries(shown, "time", TIMES);
		assertSeries(shown, "distance", 0, 30, 60, 90, 120);
		assertSeries(shown, "heart rate", 100, 110, 120, 130, 140);
		assertEquals(45001000, shown.getSeries("latitude").getDisplayValues()[1], 0.1);
		// no device speed: derived from distance over time
		assertSeries(shown, "speed", INF, 3, 3, 3, 3);
		assertEquals(40, shown.duration, 0);
		assertEquals(120, shown.avgHeartRate, 1e-9);
		assertEquals(140, shown.maxHeartRate, 0);
	}

	@Test
	public void truncatedFitFileIsRefused() throws Exception {
		File file = writeFit(folder.newFile("cut.fit"), 5);
		byte[] bytes = Files.readAllBytes(file.toPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Arrays.copyOf(bytes, bytes.length / 2));
		}
		try {
			new FitActivity(file.getPath());
			fail("a truncated file must not import");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void readsTcxWithoutPositions() throws Exception {
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			points.append("<Trackpoint><Time>2023-11-14T22:13:").append(20 + 10 * i).append("Z</Time>")
					.append("<DistanceMeters>").append(30 * i).append("</DistanceMeters>")
					.append("<HeartRateBpm><Value>").append(100 + 10 * i).append("</Value></HeartRateBpm>")
					.append("<Extensions><ns3:TPX xmlns:ns3=\"http://www.garmin.com/xmlschemas/ActivityExtension/v2\">")
					.append("<ns3:Speed>2.5</ns3:Speed><ns3:Watts>").append(200 + i).append("</ns3:Watts></ns3:TPX></Extensions>")
					.append("</Trackpoint>");
		}
		File file = write("ride.tcx", "<?xml version=\"1.0\"?><TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\">"
				+ "<Activities><Activity Sport=\"Biking\"><Id>2023-11-14T22:13:20Z</Id>"
				+ "<Lap StartTime=\"2023-11-14T22:13:20Z\"><TotalTimeSeconds>40</TotalTimeSeconds><DistanceMeters>120</DistanceMeters>"
				+ "<Calories>9</Calories><Track>" + points + "</Track></Lap></Activity></Activities></TrainingCenterDatabase>");
		TcxActivityReader imported = new TcxActivityReader(file.getPath());
		assertEquals(START, imported.startTime);
		assertEquals(1, imported.getSport());
		assertEquals(120, imported.distance, 0);
		assertEquals(40, imported.duration, 0);

		TcxActivityReader shown = new TcxActivityReader();
		shown.parse(imported.getData());
		assertSeries(shown, "time", TIMES);
		assertSeries(shown, "distance", 0, 30, 60, 90, 120);
		assertSeries(shown, "speed", 2.5, 2.5, 2.5, 2.5, 2.5);
		assertSeries(shown, "power", 200, 201, 202, 203, 204);
		assertFalse(shown.hasSeries("latitude"));
		assertEquals(120, shown.avgHeartRate, 1e-9);
	}

	@Test
	public void readsGpxAcrossSegments() throws Exception {
		String points = "";
		for (int i = 0; i < 5; i++) {
			points += (i == 3 ? "</trkseg><trkseg>" : "") + "<trkpt lat=\"" + (45 + i * 0.001) + "\" lon=\"7\"><ele>" + (100 + i)
					+ "</ele><time>2023-11-14T22:13:" + (20 + 10 * i) + "Z</time><extensions><gpxtpx:TrackPointExtension xmlns:gpxtpx=\"x\">"
					+ "<gpxtpx:hr>" + (100 + 10 * i) + "</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions></trkpt>";
		}
		File file = write("walk.gpx", "<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><name>Morning walk</name>"
				+ "<trkseg>" + points + "</trkseg></trk></gpx>");
		GpxTrackReader imported = new GpxTrackReader(file.getPath());
		assertEquals("Morning walk", imported.title);
		assertEquals(START, imported.startTime);
		assertEquals(3, imported.intensity);

		GpxTrackReader shown = new GpxTrackReader();
		shown.parse(imported.getData());
		// the time of the gap between segments is left out, and so is the distance across it
		assertSeries(shown, "time", 0, 10000, 20000, 20000, 30000);
		double step = 111.1318;
		assertArrayEquals(new double[] {0, step, 2 * step, 2 * step, 3 * step}, shown.getSeries("distance").getTransformedValues(), 0.01);
		assertSeries(shown, "heart rate", 100, 110, 120, 130, 140);
		assertSeries(shown, "altitude", 100, 101, 102, 103, 104);
		assertEquals(30, shown.duration, 0);
	}
}
