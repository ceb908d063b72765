/*
 * Each test puts an AntFsWatch into AntFsWatch.inReach before it builds the workflow, so the radio
 * hears that watch when it opens its channel. sync hands the workflow to a UsbScanTask, executes
 * it with a fresh Recorder and waits until the task reports done. Results are checked three ways:
 * through the watch's counters, through the activities listed by UsbDownloadTest.stored, and
 * through the pairing key kept in ActivityDatabase. FIT contents come from TestFiles.fit, written
 * into the cache directory and read back as bytes.
 */
package com.jaltetix.sportablet.usb;

import static com.jaltetix.sportablet.usb.UsbDownloadTest.idle;
import static com.jaltetix.sportablet.usb.UsbDownloadTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dsi.ant.AntFsWatch;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.e.ant.transfer.AntWorkflow;
import com.jaltetix.sportablet.usb.UsbDownloadTest.Recorder;
import com.jaltetix.sportablet.workout.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** ANT-FS downloads as the import dialog runs them: an AntWorkflow in a UsbScanTask. */
@RunWith(RobolectricTestRunner.class)
public class AntDownloadTest {
	/**
	 * The serial number the watch beacons; the pairing key is stored and looked up under it.
	 */
	private static final int SERIAL = 0x1234567;
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Unlike the USB tests, no detectDevice call comes before execute. idle gives up after 2000
	 * rounds, so the assertion fails with the recorded messages if the task never finished.
	 */
	private Recorder sync(AntWorkflow workflow) throws InterruptedException {
		Recorder recorder = new Recorder();
		UsbScanTask task = new UsbScanTask();
		task.setDownloader(workflow);
		task.execute(recorder);
		idle(() -> recorder.done);
		assertTrue(recorder.messages.toString(), recorder.done);
		return recorder;
	}

	private byte[] fit(long offset) throws Exception {
		return fit(offset, 5);
	}

	/**
	 * The offset is measured from TestFiles.START in the same milliseconds the watch's activity
	 * times use. Each offset names its own file in the cache directory, so two calls with
	 * different offsets do not overwrite each other.
	 */
	private byte[] fit(long offset, int records) throws Exception {
		return Files.readAllBytes(TestFiles.fit(new File(context.getCacheDir(), offset + ".fit"), offset, records).toPath());
	}

	@Test
	public void pairsOnceAndStoresEachNewFitActivityOnce() throws Exception {
		AntFsWatch watch = new AntFsWatch(SERIAL, 1018, 250, "Forerunner310XT", UsbDownloadTest.PROTOCOLS)
				.activity(TestFiles.START, fit(0)).activity(TestFiles.START + 3600000, fit(3600000));
		AntFsWatch.inReach = watch;
		AntWorkflow first = new AntWorkflow(context);
		sync(first);
		assertEquals(2, first.getProgressCount());
		assertEquals(2, stored().size());
		ActivityDatabase db = new ActivityDatabase(context);
		// The key is saved under the serial, which lets the next workflow authenticate without
		// pairing again.
		assertNotNull(db.loadPairingKey(SERIAL));
		db.commit();

		watch.activity(TestFiles.START + 7200000, fit(7200000));
		AntWorkflow second = new AntWorkflow(context);
		sync(second);
		// Still one pairing, because the second workflow used the stored key. Only the third file
		// is new, so there is one progress step and three stored activities.
		assertEquals(1, watch.getPairings());
		assertEquals(1, second.getProgressCount());
		assertEquals(3, stored().size());

		// the same workflow run again syncs again
		watch.activity(TestFiles.START + 10800000, fit(10800000));
		sync(second);
		// The count reads 1 after the rerun, covering only this run's new file.
		assertEquals(1, second.getProgressCount());
		assertEquals(4, stored().size());
	}

	@Test
	public void pairsWithAShortPasskeyAndDownloadsInTheChunkSizeSet() throws Exception {
		// The "small" chunk size makes each file request ask for 0x2000 bytes, which the last
		// assertion checks.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("chunkSize", "small").commit();
		// With 600 records the file is larger than one 8 KB chunk.
		byte[] fit = fit(0, 600);
		AntFsWatch watch = new AntFsWatch(SERIAL, 1018, 250, "Forerunner310XT", UsbDownloadTest.PROTOCOLS)
				.passkey("key4").activity(TestFiles.START, fit);
		AntFsWatch.inReach = watch;
		sync(new AntWorkflow(context));
		assertEquals(1, stored().size());
		ActivityDatabase db = new ActivityDatabase(context);
		// The stored key is the four-byte passkey the watch gave, not its default eight-byte one.
		assertEquals(4, db.loadPairingKey(SERIAL).length);
		db.commit();
		// 8 KB a request, so the file comes in more than one chunk
		assertTrue(String.valueOf(fit.length), fit.length > 0x2000);
		// There is one request per started chunk, rounded up. For example, a 20000-byte file needs
		// (20000 + 8191) / 8192 = 3 reads, each asking for 0x2000. Directory reads are not
		// recorded in getFileReads.
		assertEquals(Collections.nCopies((fit.length + 0x1FFF) / 0x2000, 0x2000), watch.getFileReads());
	}

	@Test
	public void storesRunRecordsWithTracks() throws Exception {
		// This watch serves Garmin run records instead of FIT files: transfer commands 450, 117
		// and 6 return the runs, laps and track shared with UsbDownloadTest.
		AntFsWatch.inReach = new AntFsWatch(SERIAL, 717, 280, "Forerunner405", UsbDownloadTest.PROTOCOLS)
				.records(450, UsbDownloadTest.RUNS).records(117, UsbDownloadTest.LAPS).records(6, UsbDownloadTest.TRACK);
		AntWorkflow workflow = new AntWorkflow(context);
		sync(workflow);
		// The watch holds two runs, so the workflow takes two progress steps.
		assertEquals(2, workflow.getProgressCount());
		// Index 1 is the run with the track and index 0 is the ride, as in UsbDownloadTest.
		Workout run = stored().get(1);
		assertTrue(run.hasTrack);
		ActivityDatabase db = new ActivityDatabase(context);
		// the maximum heart rate of the track's points; the laps' would be 210
		assertEquals(120, db.loadActivity(run.id, run.dataType).maxHeartRate, 0);
		db.commit();
	}

	@Test
	public void watchThatStopsAnsweringEndsInFailure() throws Exception {
		AntFsWatch watch = new AntFsWatch(SERIAL, 717, 280, "Forerunner405", UsbDownloadTest.PROTOCOLS)
				.records(450, UsbDownloadTest.RUNS).records(117, UsbDownloadTest.LAPS).records(6, UsbDownloadTest.TRACK);
		// After ten more transmissions from the host the watch is out of reach, so the transfer
		// cannot finish.
		watch.stopAnsweringAfter(10);
		AntFsWatch.inReach = watch;
		Recorder recorder = sync(new AntWorkflow(context));
		assertTrue(recorder.messages.toString(), recorder.messages.contains("failure: no answer from the watch - search timeout"));
		// A failed transfer leaves nothing stored.
		assertEquals(0, stored().size());
	}
}
