/*
 * Drives the upload dialog against local folders, a mass-storage Garmin tree, and shadowed USB and
 * ANT watches, checking the status line, the log and the resulting list. open() taps the upload
 * button, takes the latest popup as the UploadDialog, and waits until its Done button shows.
 * finish() waits the same way after a retry and returns the secondary status text. Preferences
 * point each import at its source, and files already imported are not counted again.
 */
package com.jaltetix.sportablet.ui;

import static com.jaltetix.sportablet.usb.UsbDownloadTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dsi.ant.AntFsWatch;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.usb.UsbDownloadTest;
import com.jaltetix.sportablet.watch.ShadowWatchConnection;
import com.jaltetix.sportablet.watch.ShadowWatchRequest;
import com.jaltetix.sportablet.watch.ShadowWatchUsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The import dialog, opened with the list's upload button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWatchUsbManager.class, ShadowWatchConnection.class, ShadowWatchRequest.class})
public class ImportDialogTest {
	// JUnit makes a new instance for each test, so each test starts the app afresh.
	private final Activity activity = ActivityListTest.start();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	private UploadDialog dialog;

	private String open() throws InterruptedException {
		activity.findViewById(R.id.upload).performClick();
		dialog = (UploadDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return finish();
	}

	private String finish() throws InterruptedException {
		TextView status = (TextView) view(R.id.secondaryStatus);
		// Done shows once the transfer ends, so the status is read only after it appears.
		idle(() -> view(R.id.done).getVisibility() == View.VISIBLE);
		return status.getText().toString();
	}

	private View view(int id) {
		return dialog.getContentView().findViewById(id);
	}

	// Creates the folder under the app's cache directory if needed.
	private File folder(String name) {
		File dir = new File(activity.getCacheDir(), name);
		dir.mkdirs();
		return dir;
	}

	@Test
	public void importsAFolderOnceWithTheLogShownMailedAndWrittenEncoded() throws Exception {
		File dir = folder("import");
		// The upper-case .FIT extension is still read.
		TestFiles.fit(new File(dir, "run.FIT"), 0, 5);
		TestFiles.tcx(new File(dir, "ride.tcx"), 1);
		Files.write(new File(dir, "broken.tcx").toPath(), "<TrainingCenterDatabase>".getBytes()); // read again, never counted
		// forcedFilesPath sends the import to this folder, and the two diagnostics flags fill the
		// log checked below.
		prefs.edit().putString("forcedFilesPath", dir.getPath()).putBoolean("deviceDiagnosticsOn", true)
				.putBoolean("detailedDiagnosticsOn", true).commit();
		assertEquals("transfer completed - 2 new activities", open());
		String log = ((TextView) view(R.id.uploadDetails)).getText().toString();
		assertTrue(log, log.contains("T processing run.FIT"));

		view(R.id.emailLog).performClick();
		// The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("T processing run.FIT"));

		// Reading again finds both files already known.
		view(R.id.readFromDevice).performClick();
		assertEquals("transfer completed - no new activities", finish());
		view(R.id.done).performClick();
		assertFalse(dialog.isShowing());
		ActivityListTest.idle();
		assertEquals(2, ((ListView) activity.findViewById(R.id.activityListView)).getAdapter().getCount());
		// The log is saved as log.txt.bin rather than as plain text, so the line shown in the
		// dialog is absent from it.
		byte[] written = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "log.txt.bin").toPath());
		assertTrue(written.length > 0);
		assertFalse(new String(written, StandardCharsets.UTF_8).contains("processing run.FIT"));
	}

	@Test
	public void importsAMassStorageGarmin() throws Exception {
		File root = folder("usb");
		File activities = new File(root, "Garmin/Activities");
		activities.mkdirs();
		// A device description that tells the scan the FIT activities sit under Garmin/Activities.
		Files.write(new File(root, "Garmin/GarminDevice.xml").toPath(), ("<Device><Model><PartNumber>006-B0000-00</PartNumber>"
				+ "<SoftwareVersion>320</SoftwareVersion><Description>Edge 500</Description></Model><Id>3875000001</Id>"
				+ "<MassStorageMode><DataType><Name>FIT_TYPE_4</Name><File><Location><Path>Garmin/Activities</Path>"
				+ "<FileExtension>FIT</FileExtension></Location></File></DataType></MassStorageMode></Device>").getBytes());
		TestFiles.fit(new File(activities, "2023-11-14.fit"), 0, 5);
		// forceDiskScanOn with forcedPath treats this folder as the root of a mounted device.
		prefs.edit().putBoolean("forceDiskScanOn", true).putString("forcedPath", root.getPath()).commit();
		// The double space is part of the expected status for one activity.
		assertEquals("transfer completed -  1 new activity", open());
	}

	@Test
	public void downloadsFromUsbThenAntWatches() throws Exception {
		// Attaching the shadowed USB watch makes the import download from it.
		UsbDownloadTest.watch().attach(activity, true);
		assertEquals("transfer completed - 2 new activities", open());
		view(R.id.done).performClick();

		UsbManager usb = activity.getSystemService(UsbManager.class);
		((ShadowUsbManager) Shadow.extract(usb)).removeUsbDevice(usb.getDeviceList().values().iterator().next());
		AntFsWatch.inReach = new AntFsWatch(3875000, 717, 280, "Forerunner405", UsbDownloadTest.PROTOCOLS)
				.records(450, UsbDownloadTest.RUNS).records(117, UsbDownloadTest.LAPS).records(6, UsbDownloadTest.TRACK);
		// forceAnt makes the import look for ANT watches.
		prefs.edit().putBoolean("forceAnt", true).commit();
		// the ANT watch holds the same runs, which are known by now
		assertEquals("transfer completed - no new activities", open());
	}
}
