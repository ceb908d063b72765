/*
 * Checks that raw device records become the right display series and totals. A protocol table
 * fixes the record types, run, lap and track header records link by index, and four track points
 * pass through TrackBuilder, one of them without a position. A second test checks that a course
 * point keeps its no-position marker when it is written to bytes and read back.
 */
package com.jaltetix.packet.value;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.record.PositionRecordSignal;
import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.sportablet.course.LapList;

import java.util.ArrayList;

import org.junit.Test;

public class TrackBuilderTest {
	private static final double INF = Double.POSITIVE_INFINITY;
	/**
	 * Integer.MAX_VALUE in both coordinates marks a point with no position.
	 */
	private static final int NO_POSITION = Integer.MAX_VALUE;

	/** D304 track point: position in semicircles, FIT seconds, altitude, distance, heart rate, cadence. */
	private static byte[] point(int lat, int lon, int seconds, float meters, int heartRate) {
		// Each point is 24 bytes: latitude at 0, longitude at 4, time at 8, altitude (always 120)
		// at 12, distance at 16, heart rate at 20 and cadence (always 85) at 21.
		byte[] d = new byte[24];
		ByteUtils.writeInt(d, 0, lat);
		ByteUtils.writeInt(d, 4, lon);
		ByteUtils.writeInt(d, 8, seconds);
		ByteUtils.writeFloat(d, 12, 120f);
		ByteUtils.writeFloat(d, 16, meters);
		d[20] = (byte) heartRate;
		d[21] = 85;
		return d;
	}

	/**
	 * Writes each value as a short at offset 2*i into a zeroed array of the given length, so every
	 * field not listed stays 0.
	 */
	private static byte[] shorts(int length, int... values) {
		byte[] d = new byte[length];
		for (int i = 0; i < values.length; i++)
			ByteUtils.writeShort(d, 2 * i, (short) values[i]);
		return d;
	}

	@Test
	public void rebuildsSeriesAndTotalsFromRunLapAndTrackRecords() {
		// FR305: runs D1009, laps D1015, track header D311, points D304
		byte[] table = new byte[] {'A', (byte) 0xE8, 3, 'D', (byte) 0xF1, 3, 'A', (byte) 0x8A, 3, 'D', (byte) 0xF7, 3,
				'A', 46, 1, 'D', 55, 1, 'D', 48, 1};
		Packet.create((short) 253, table);
		RecordTypes types = RecordTypeTable.courseRecords;

		// run: track 7, laps 2 to 3, sport 0
		Writable run = (Writable) Packet.create((short) 990, shorts(15, 7, 2, 3));
		LapList laps = new LapList();
		laps.add(Packet.createLap(shorts(43, 2), types.lapRecordType));
		laps.add(Packet.createLap(shorts(43, 3), types.lapRecordType));
		Element header = (Element) Packet.create((short) 99, shorts(2, 7));
		// the run finds its track by the track index and its laps from first to last
		assertEquals(header.getId(), run.getLength());
		// a track split off after a time gap takes the next index, in its bytes as in its id
		byte[] next = header.getNext().getBytes();
		// The next index is 7 + 1 = 8.
		assertEquals(8, ByteUtils.toShort(next[0], next[1]));
		assertEquals(3, laps.findByIndex(run.getId()).getCount());

		int lat = 536870912, lon = 107374182; // 45 and 9 degrees
		byte[][] sent = {
				point(lat, lon, 1000, 500, 100),
				point(NO_POSITION, NO_POSITION, 1010, 530, 110),
				point(lat + 1193, lon, 1020, 560, 120),
				point(lat + 2386, lon, 1030, 600, 130)};
		ArrayList<TrackPointValues> points = new ArrayList<>();
		for (byte[] p : sent)
			points.add(Packet.createTrackpoint(p, types.trackRecordType));
		// The second point carries the MAX_VALUE marker in both coordinates, so it reads as having
		// no position.
		assertFalse(points.get(1).hasPosition());

		TrackBuilder builder = new TrackBuilder();
		builder.setSport(run.getType());
		builder.onLaps(laps);
		builder.onTrackpoints(points);

		// Times count seconds from the first point, so 1000, 1010, 1020 and 1030 give 0, 10, 20
		// and 30.
		assertArrayEquals(new double[] {0, 10, 20, 30}, builder.getSeries("time").getDisplayValues(), 0);
		assertArrayEquals(new double[] {0, 30, 60, 100}, builder.getSeries("distance").getTransformedValues(), 0);
		assertArrayEquals(new double[] {100, 110, 120, 130}, builder.getSeries("heart rate").getTransformedValues(), 0);
		// Speed is the distance step over the time step: 30/10 = 3, 30/10 = 3 and 40/10 = 4. The
		// first point has no step before it and gets infinity, and the point without a position
		// still supplies its distance of 530.
		assertArrayEquals(new double[] {INF, 3, 3, 4}, builder.getSeries("speed").getTransformedValues(), 1e-9);
		double[] lats = builder.getSeries("latitude").getTransformedValues();
		assertEquals(45e6, lats[0], 0.1);
		assertEquals(INF, lats[1], 0);
		// 1193 semicircles is about 0.0001 degree, so the third point sits at 45.0001e6
		// micro-degrees.
		assertEquals(45.0001e6, lats[2], 0.1);
		assertEquals(9e6, builder.getSeries("longitude").getTransformedValues()[3], 0.1);
		assertEquals(30, builder.duration, 0);
		assertEquals(100, builder.distance, 0);
		assertEquals(4, builder.maxSpeed, 1e-9);
		// The average covers all four points: (100 + 110 + 120 + 130) / 4 = 115.
		assertEquals(115, builder.avgHeartRate, 1e-9);
		assertEquals(130, builder.maxHeartRate, 0);
		assertEquals(85, builder.avgCadence, 0);
	}

	@Test
	public void courseTrackPointWithoutPositionKeepsTheMarker() {
		// TcxParser hands over micro-degrees, infinity for a point without a position
		PositionRecordSignal none = new PositionRecordSignal(1000, 20, INF, INF, 5);
		PositionRecordSignal some = new PositionRecordSignal(1000, 20, 45e6, 9e6, 5);
		// Building from values and then reading back from the data bytes is a round trip, and
		// infinity must come back as no position.
		assertFalse(new PositionRecordSignal(none.data).hasPosition());
		PositionRecordSignal read = new PositionRecordSignal(some.data);
		assertTrue(read.hasPosition());
		// The 0.1 tolerance allows for rounding in the stored form.
		assertEquals(45e6, read.getLatitude(), 0.1);
		assertEquals(9e6, read.getLongitude(), 0.1);
	}
}
