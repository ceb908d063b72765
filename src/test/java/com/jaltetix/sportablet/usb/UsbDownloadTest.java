/*
 * Downloads from a USB-attached GarminWatch through UsbScanTask and DownloadController, and holds
 * the helpers that the ANT and course tests share. download first lets the task detect the device
 * and waits for the permission answer; only then does it set the downloader and execute the task.
 * Tests then idle the main looper until the Recorder reports done, a result or a failure. The
 * PROTOCOLS, RUNS, LAPS and TRACK tables describe one watch's contents: a two-lap run with a
 * three-point track, and a one-lap ride without one. Results are read back from ActivityDatabase
 * through stored, whose list puts the ride first.
 */
package com.jaltetix.sportablet.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.sportablet.course.workflow.DownloadController;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.upload.FileExporter;
import com.jaltetix.sportablet.watch.GarminWatch;
import com.jaltetix.sportablet.watch.ShadowWatchConnection;
import com.jaltetix.sportablet.watch.ShadowWatchRequest;
import com.jaltetix.sportablet.watch.ShadowWatchUsbManager;
import com.jaltetix.sportablet.workout.SessionAnalyzer;
import com.jaltetix.sportablet.workout.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWatchUsbManager.class, ShadowWatchConnection.class, ShadowWatchRequest.class})
public class UsbDownloadTest {
	static final int LAT = 536870912, LON = 107374182; // 45 and 9 degrees in semicircles
	static final int T0 = 1000000000; // seconds since 1989-12-31
	private final Context context = RuntimeEnvironment.getApplication();

	/** What the scan task hands on, as UploadDialog shows it. */
	static final class Recorder implements TransferListener, UsbListener {
		/**
		 * Holds messages, progress texts and failures in arrival order. Failures carry the
		 * "failure: " prefix that tests match on.
		 */
		final List<String> messages = new ArrayList<>();
		/**
		 * Stays null until the permission answer arrives, then becomes true or false; tests wait
		 * for it to leave null.
		 */
		Boolean permitted;
		boolean done;
		/**
		 * Set from the task's result by onResult; cancelRollsBack waits for it and expects false.
		 */
		Boolean cancelled;

		@Override public void onDone() { done = true; }
		@Override public void onResult(Boolean result) { cancelled = result; }
		@Override public void onMessage(String message) { messages.add(message); }
		@Override public void onProgress(String message, int cur, int max) { messages.add(message); }
		@Override public void onFailure(String message) { messages.add("failure: " + message); }
		/**
		 * Never asks the task to stop; the tests cancel the task itself instead.
		 */
		@Override public boolean isCancelled() { return false; }
		@Override public void onPermissionGranted() { permitted = true; }
		@Override public void onPermissionDenied() { permitted = false; }
	}

	// Builds a zeroed record of the given length and writes each (offset, value) pair by the
	// value's type. Short, Float and Byte values have their own writers, and anything else is cast
	// to Integer. For example, bytes(2, 0, (short) 1) gives a two-byte record holding 1. An
	// odd-length pair list runs past the end of the array, and any other value type fails the
	// Integer cast.
	static byte[] bytes(int length, Object... offsetsAndValues) {
		byte[] d = new byte[length];
		for (int i = 0; i < offsetsAndValues.length; i += 2) {
			int at = (Integer) offsetsAndValues[i];
			Object v = offsetsAndValues[i + 1];
			if (v instanceof Short) ByteUtils.writeShort(d, at, (Short) v);
			else if (v instanceof Float) ByteUtils.writeFloat(d, at, (Float) v);
			else if (v instanceof Byte) d[at] = (Byte) v;
			else ByteUtils.writeInt(d, at, (Integer) v);
		}
		return d;
	}

	// A run-based watch's records (FR305 protocols): a run of two laps with a track and a ride ("other") of one lap without
	public static final byte[] PROTOCOLS = {'A', (byte) 0xE8, 3, 'D', (byte) 0xF1, 3, 'A', (byte) 0x8A, 3, 'D', (byte) 0xF7, 3,
			'A', 46, 1, 'D', 55, 1, 'D', 48, 1};
	// D1009 runs: track index, first lap, last lap, sport
	public static final Object[] RUNS = {990, bytes(15, 0, (short) 0, 2, (short) 0, 4, (short) 1, 6, (byte) 0),
			990, bytes(15, 0, (short) -1, 2, (short) 2, 4, (short) 2, 6, (byte) 2)};
	// D1015 laps as the code reads them: index, start, time (1/100 s), distance, max speed, calories
	// at 36, average and maximum heart rate at 38 and 39, average cadence at 41
	public static final Object[] LAPS = {
			149, bytes(43, 0, (short) 0, 4, T0, 8, 1000, 12, 30f, 16, 3f, 36, (short) 5, 38, (byte) 110, 39, (byte) 120, 41, (byte) 80),
			149, bytes(43, 0, (short) 1, 4, T0 + 10, 8, 2000, 12, 70f, 16, 4f, 36, (short) 7, 38, (byte) (200 - 256), 39, (byte) (210 - 256), 41, (byte) 90),
			149, bytes(43, 0, (short) 2, 4, T0 + 86400, 8, 60000, 12, 500f, 16, 9f, 36, (short) 20, 38, (byte) (150 - 256), 39, (byte) 0, 41, (byte) -1)};
	// the run's track: D311 header, then D304 points with position, time, distance and heart rate
	public static final Object[] TRACK = {99, bytes(2, 0, (short) 0),
			34, bytes(24, 0, LAT, 4, LON, 8, T0, 12, 100f, 16, 0f, 20, (byte) 100),
			34, bytes(24, 0, LAT + 1193, 4, LON, 8, T0 + 10, 12, 100f, 16, 30f, 20, (byte) 110),
			34, bytes(24, 0, LAT + 2386, 4, LON, 8, T0 + 30, 12, 100f, 16, 100f, 20, (byte) 120)};

	// Builds a new watch on each call, with the runs, laps and track under transfer commands 450,
	// 117 and 6.
	public static GarminWatch watch() {
		return new GarminWatch(3875000, 484, 280, "Forerunner305 Software Version 2.80", PROTOCOLS)
				.records(450, RUNS).records(117, LAPS).records(6, TRACK);
	}

	// Detection must report a USB device and permission must be granted before execute; the
	// downloader is set in between.
	private Recorder download(UsbScanTask task) throws InterruptedException {
		Recorder recorder = new Recorder();
		assertEquals(DeviceType.Usb, task.detectDevice(context, recorder));
		idle(() -> recorder.permitted != null);
		assertTrue(recorder.permitted);
		task.setDownloader(new DownloadController(context));
		task.execute(recorder);
		return recorder;
	}

	// Idles the main looper and sleeps 10 ms per round until the condition holds, giving up after
	// 2000 rounds (at least 20 s) without failing. Callers assert the condition themselves
	// afterwards.
	public static void idle(java.util.function.BooleanSupplier until) throws InterruptedException {
		for (int i = 0; i < 2000 && !until.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	// Opens its own database access for each read and commits in finally, even when listing
	// throws.
	static ArrayList<Workout> stored() throws Exception {
		ActivityDatabase db = new ActivityDatabase(RuntimeEnvironment.getApplication());
		try {
			return db.listActivities();
		} finally {
			db.commit();
		}
	}

	@Test
	public void downloadsRunsWithLapsAndTracksOnce() throws Exception {
		watch().attach(context, true);
		UsbScanTask task = new UsbScanTask();
		Recorder recorder = download(task);
		idle(() -> recorder.done);
		assertTrue(recorder.messages.toString(), recorder.done);
		ArrayList<Workout> list = stored();
		assertEquals(2, list.size());
		Workout ride = list.get(0), run = list.get(1);
		assertEquals(3, ride.getSport()); // the watch's sport 2 is "other"
		// The ride's lap covers 500 m in 60000 hundredths of a second, which is 600 s.
		assertEquals(500, ride.distance, 0);
		assertEquals(600, ride.duration, 0);
		assertTrue(run.hasTrack);

		ActivityDatabase db = new ActivityDatabase(context);
		SessionAnalyzer shown = db.loadActivity(run.id, run.dataType);
		db.commit();
		// The run's track gives 100 m over 30 s, because its last point is at T0 + 30 with
		// distance 100.
		assertEquals(100, shown.distance, 0);
		assertEquals(30, shown.duration, 0);
		// The highest track point is 120, while the laps would give 210.
		assertEquals(120, shown.maxHeartRate, 0);
		// the ride's average heart rate comes from its lap, and stays above 127
		db = new ActivityDatabase(context);
		// The lap holds 150 as the signed byte -106; reading back 150 shows it is taken as
		// unsigned.
		assertEquals(150, db.loadActivity(ride.id, 1).avgHeartRate, 0);
		db.commit();

		FileExporter exporter = new FileExporter();
		// The exported TCX file is read back to check that distance and duration survive the
		// export.
		exporter.exportToDownloads(context, run);
		TcxActivityReader tcx = new TcxActivityReader(exporter.getPath());
		assertEquals(100, tcx.distance, 1e-3);
		assertEquals(30, tcx.duration, 1e-3);

		// A second download from the same watch contents stores nothing new.
		watch().attach(context, true);
		Recorder again = download(new UsbScanTask());
		idle(() -> again.done);
		assertTrue(again.messages.contains("0 new activities"));
		assertEquals(2, stored().size());
	}

	@Test
	public void trackLogWatchStoresEachTrackWithPointsWithItsOwnTimes() throws Exception {
		// no run protocol, only A301 with D311 headers and D304 points: each track is a run; a track
		// without points, one whose point has no real time (-1), and one with real times
		byte[] protocols = {'A', 45, 1, 'D', 55, 1, 'D', 48, 1};
		new GarminWatch(3875001, 130, 280, "Forerunner201", protocols).records(6,
				99, bytes(2, 0, (short) 0),
				99, bytes(2, 0, (short) 1), 34, bytes(24, 0, LAT, 4, LON, 8, -1),
				99, bytes(2, 0, (short) 2), 34, bytes(24, 0, LAT, 4, LON, 8, T0), 34, bytes(24, 0, LAT, 4, LON, 8, T0 + 10))
				.attach(context, true);
		Recorder recorder = download(new UsbScanTask());
		idle(() -> recorder.done);
		ArrayList<Workout> list = stored();
		// Two of the three tracks are stored, and the one with real times sits at index 1.
		assertEquals(recorder.messages.toString(), 2, list.size());
		Workout timed = list.get(1);
		// Watch seconds count from 1989-12-31, so adding 631065600 gives Unix seconds, and
		// multiplying by 1000 gives milliseconds.
		assertEquals((631065600L + T0) * 1000, timed.startTime);
		ActivityDatabase db = new ActivityDatabase(context);
		// Its two points are 10 s apart.
		assertEquals(10, db.loadActivity(timed.id, timed.dataType).duration, 0);
		db.commit();
	}

	@Test
	public void refusedAccessStartsNothing() {
		// With access refused only detection runs, and permitted turns false after one looper
		// idle.
		watch().attach(context, false);
		Recorder recorder = new Recorder();
		new UsbScanTask().detectDevice(context, recorder);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, recorder.permitted);
	}

	@Test
	public void cancelRollsBack() throws Exception {
		GarminWatch watch = watch();
		watch.attach(context, true);
		// The watch pauses after 12 transmissions, so the task is cancelled while the transfer is
		// held. The watch then resumes so the task can end and report its result.
		watch.pauseAfter(12);
		UsbScanTask task = new UsbScanTask();
		Recorder recorder = download(task);
		idle(watch::isPaused);
		task.cancel(false);
		watch.resume();
		idle(() -> recorder.cancelled != null);
		assertEquals(false, recorder.cancelled);
		// Nothing from the partial transfer stays stored.
		assertEquals(0, stored().size());
	}

	@Test
	public void watchThatStopsAnsweringEndsInFailure() throws Exception {
		GarminWatch watch = watch();
		watch.attach(context, true);
		// After 12 transmissions the watch stops answering; the task reports the failure checked
		// below and stores nothing.
		watch.stopAnsweringAfter(12);
		Recorder recorder = download(new UsbScanTask());
		idle(() -> recorder.done);
		assertTrue(recorder.messages.toString(), recorder.messages.contains("failure: usb completed on unknown pipe"));
		assertEquals(0, stored().size());
	}
}
