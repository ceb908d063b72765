package com.jaltetix.sportablet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.e.gpx.GpxTrackReader;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.workout.Workout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The share dialog as a user reaches it: an activity opened from the list, then its share button. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
	private static final int WALK = 0, RIDE = 1, RUN = 2; // newest first: GPX walk, TCX ride, FIT run
	private final Application app = RuntimeEnvironment.getApplication();
	private List<Workout> stored;
	private SingleActivity activity;
	private PopupWindow dialog;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Imports a FIT run, a TCX ride (no positions) and a GPX walk, as an import does. */
	@Before
	public void store() throws Exception {
		ActivityDatabase db = new ActivityDatabase(app);
		db.storeFitActivity(7, new FitActivity(TestFiles.fit(folder.newFile("run.fit"), 0, 5).getPath()), "run.fit");
		db.storeFitActivity(7, new TcxActivityReader(TestFiles.tcx(folder.newFile("ride.tcx"), 1).getPath()), "ride.tcx");
		db.storeFitActivity(7, new GpxTrackReader(TestFiles.gpx(folder.newFile("walk.gpx"), 2).getPath()), "walk.gpx");
		stored = db.listActivities();
		db.commit();
	}

	/** Opens the activity as a tap on its list row does, then the share dialog through its button. */
	private void share(int index) {
		Workout w = stored.get(index);
		Intent intent = new Intent(app, SingleActivity.class).putExtra("id", w.id).putExtra("dataType", w.intensity);
		activity = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
		activity.findViewById(R.id.share).performClick();
		dialog = shadowOf(app).getLatestPopupWindow();
		assertTrue(dialog.isShowing());
	}

	private String text(int id) {
		return ((TextView) dialog.getContentView().findViewById(id)).getText().toString();
	}

	/** Clicks a button of the dialog and lets the work it starts run to its end. */
	private void click(int id) throws InterruptedException {
		dialog.getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 400 && text(R.id.status).equals("Exporting activity"); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Exports through the button and returns the path the dialog shows. */
	private String export(int button) throws InterruptedException {
		click(button);
		assertEquals("Success", text(R.id.status));
		return text(R.id.secondaryStatus).replace("activity exported as:", "").trim();
	}

	@Test
	public void exportsWriteFilesTheReadersReadBack() throws Exception {
		share(RUN);
		assertEquals(120, new FitActivity(export(R.id.share_sd)).distance, 1e-3);
		GpxTrackReader gpx = new GpxTrackReader(export(R.id.gpxButton));
		assertEquals(40, gpx.duration, 0);
		assertEquals(4 * 111.1318, gpx.distance, 0.01);

		share(RIDE);
		assertFalse(dialog.getContentView().findViewById(R.id.gpxButton).isEnabled());
		assertEquals(120, new TcxActivityReader(export(R.id.share_sd)).distance, 0);

		share(WALK);
		gpx = new GpxTrackReader(export(R.id.gpxButton));
		assertEquals(30, gpx.duration, 0);
		assertEquals(3 * 111.1318, gpx.distance, 0.01);
	}

	@Test
	public void emailSendsTheFile() throws Exception {
		share(RUN);
		click(R.id.share_email);
		assertEquals("Success", text(R.id.status));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(120, new FitActivity(file.getPath()).distance, 1e-3);
	}

	@Test
	public void retryRepeatsAFailedExportAndDoneCloses() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.delete();
		assertTrue(downloads.createNewFile()); // a file in the folder's place: nothing can be written
		share(RIDE);
		click(R.id.share_sd);
		assertEquals("Error", text(R.id.status));

		assertTrue(downloads.delete());
		click(R.id.retry);
		assertEquals("Success", text(R.id.status));
		assertTrue(new File(downloads, new File(text(R.id.secondaryStatus).replace("activity exported as:", "").trim()).getName()).isFile());

		click(R.id.done);
		assertFalse(dialog.isShowing());
	}
}
