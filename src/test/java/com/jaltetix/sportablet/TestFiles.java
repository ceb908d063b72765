/*
 * Writes small activity files in three formats for the database and screen tests to import: FIT
 * through the FIT SDK encoder, and TCX and GPX as hand-built XML text. Every builder uses the same
 * shape of data, samples ten seconds apart that add 30 m and 10 bpm each, so every format gives
 * the same totals. The text formats spell START's clock time out by hand, so START and their time
 * strings must change together.
 */
package com.jaltetix.sportablet;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/** Activity files as devices write them: five samples ten seconds apart, 30 m each, heart rate 100 to 140. */
public final class TestFiles {
	/**
	 * Tests add whole days to this to tell the imports apart and to check the list order.
	 */
	public static final long START = 1700000000000L; // 2023-11-14T22:13:20Z

	/** A FIT run with positions 0.001 degree of latitude apart, starting at START plus offset. */
	public static File fit(File file, long offset, int records) {
		FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
		FileIdMesg id = new FileIdMesg();
		id.setType(com.garmin.fit.File.ACTIVITY);
		id.setTimeCreated(new DateTime(new Date(START + offset)));
		encoder.write(id);
		for (int i = 0; i < records; i++) {
			RecordMesg record = new RecordMesg();
			record.setTimestamp(new DateTime(new Date(START + offset + i * 10000L)));
			// FIT stores degrees as semicircles, 2^31 per 180 degrees, which is about 11930464.71
			// per degree. 45 degrees maps to exactly 2^29 = 536870912, and each step adds about
			// 11930.
			record.setPositionLat((int) Math.round((45 + i * 0.001) * 1e6 * 11.930464711111112));
			record.setPositionLong((int) Math.round(7 * 1e6 * 11.930464711111112));
			// Distance is cumulative, so the fifth record (i = 4) reads 120 m, the session's
			// total.
			record.setDistance(i * 30f);
			record.setHeartRate((short) (100 + 10 * i));
			record.setCadence((short) 80);
			encoder.write(record);
		}
		SessionMesg session = new SessionMesg();
		session.setStartTime(new DateTime(new Date(START + offset)));
		// The session ends 40 s after it starts, which matches the records only when five are
		// written.
		session.setTimestamp(new DateTime(new Date(START + offset + 40000)));
		session.setStartPositionLat(1);
		session.setSport(com.garmin.fit.Sport.RUNNING);
		session.setTotalTimerTime(40f);
		session.setTotalDistance(120f);
		session.setTotalCalories(12);
		session.setAvgHeartRate((short) 120);
		encoder.write(session);
		// Closing completes the file, so it must come before anything reads it.
		encoder.close();
		return file;
	}

	/** A TCX ride without positions, with device speed and power, on the day given. */
	public static File tcx(File file, int day) throws IOException {
		// Day 0 gives 2023-11-14T22:13: and each trackpoint appends its seconds, 20 for the first.
		// 14 + day is not padded, so day must keep the date a valid two-digit November day.
		String date = "2023-11-" + (14 + day) + "T22:13:";
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			points.append("<Trackpoint><Time>").append(date).append(20 + 10 * i).append("Z</Time>")
					.append("<DistanceMeters>").append(30 * i).append("</DistanceMeters>")
					.append("<HeartRateBpm><Value>").append(100 + 10 * i).append("</Value></HeartRateBpm>")
					.append("<Extensions><ns3:TPX xmlns:ns3=\"http://www.garmin.com/xmlschemas/ActivityExtension/v2\">")
					.append("<ns3:Speed>2.5</ns3:Speed><ns3:Watts>").append(200 + i).append("</ns3:Watts></ns3:TPX></Extensions>")
					.append("</Trackpoint>");
		}
		// The lap totals of 40 s and 120 m match the five trackpoints, and the Id and the lap
		// start repeat the first point's time.
		return write(file, "<?xml version=\"1.0\"?><TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\">"
				+ "<Activities><Activity Sport=\"Biking\"><Id>" + date + "20Z</Id>"
				+ "<Lap StartTime=\"" + date + "20Z\"><TotalTimeSeconds>40</TotalTimeSeconds><DistanceMeters>120</DistanceMeters>"
				+ "<Calories>9</Calories><Track>" + points + "</Track></Lap></Activity></Activities></TrainingCenterDatabase>");
	}

	/** A GPX walk in two segments (the fourth point starts the second), on the day given. */
	public static File gpx(File file, int day) throws IOException {
		String points = "";
		for (int i = 0; i < 5; i++) {
			// Closing one trkseg and opening another before the fourth point (i = 3) splits the
			// walk into three points and then two.
			points += (i == 3 ? "</trkseg><trkseg>" : "") + "<trkpt lat=\"" + (45 + i * 0.001) + "\" lon=\"7\"><ele>" + (100 + i)
					+ "</ele><time>2023-11-" + (14 + day) + "T22:13:" + (20 + 10 * i) + "Z</time><extensions><gpxtpx:TrackPointExtension xmlns:gpxtpx=\"x\">"
					+ "<gpxtpx:hr>" + (100 + 10 * i) + "</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions></trkpt>";
		}
		return write(file, "<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><name>Morning walk</name>"
				+ "<trkseg>" + points + "</trkseg></trk></gpx>");
	}

	/**
	 * Overwrites the file with the text as UTF-8 and returns the same File, so builders can return
	 * its result directly.
	 */
	private static File write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
