/*
 * Sends a TCX course from external storage to a USB-attached GarminWatch through the activity
 * list's send dialog. Each test first licenses the app with licensedStart, because the send dialog
 * shows the no-purchase panel until then. It then writes the course with writeCourse, builds a
 * watch with courseWatch and calls send, which returns the dialog's status line. The watch keeps
 * every record it receives by type, so the assertions decode what was written (course info, laps,
 * track points) with the app's own record classes.
 */
package com.jaltetix.sportablet.usb;

import static com.jaltetix.sportablet.usb.UsbDownloadTest.bytes;
import static com.jaltetix.sportablet.usb.UsbDownloadTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetix.packet.record.PositionRecordSignal;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.billing.BillingHelper;
import com.jaltetix.sportablet.database.Activation;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.ui.ActivityListTest;
import com.jaltetix.sportablet.ui.PurchaseHiddenActivity;
import com.jaltetix.sportablet.course.data.CourseInfo;
import com.jaltetix.sportablet.course.data.CourseLap;
import com.jaltetix.sportablet.watch.GarminWatch;
import com.jaltetix.sportablet.watch.ShadowWatchConnection;
import com.jaltetix.sportablet.watch.ShadowWatchRequest;
import com.jaltetix.sportablet.watch.ShadowWatchUsbManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Sends the course file to a watch from the list's send button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWatchUsbManager.class, ShadowWatchConnection.class, ShadowWatchRequest.class})
public class CourseUploadTest {
	private final Context context = RuntimeEnvironment.getApplication();
	// Holds the FIT files that licensedStart stores; JUnit makes a new folder for each test.
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A watch with the run protocols and, if it takes courses, the course ones; it holds no course yet. */
	static GarminWatch courseWatch(boolean takesCourses) {
		byte[] runs = {'A', (byte) 0xE8, 3, 'D', (byte) 0xF1, 3, 'A', (byte) 0x8A, 3, 'D', (byte) 0xF7, 3, 'A', 46, 1, 'D', 55, 1, 'D', 48, 1};
		byte[] courses = {'A', (byte) 0xEE, 3, 'D', (byte) 0xEE, 3, 'A', (byte) 0xEF, 3, 'D', (byte) 0xEF, 3,
				'A', (byte) 0xF4, 3, 'D', 55, 1, 'D', 48, 1, 'A', (byte) 0xF0, 3, 'D', (byte) 0xF4, 3};
		// Without course support the watch advertises only the run protocols, which makes send end
		// in the no-support error. With it, the course protocols are appended after the run ones
		// in a copied array.
		byte[] protocols = runs;
		if (takesCourses) {
			protocols = java.util.Arrays.copyOf(runs, runs.length + courses.length);
			System.arraycopy(courses, 0, protocols, runs.length, courses.length);
		}
		// limits: courses, course laps, points of interest, track points
		return new GarminWatch(3875000, 484, 280, "Forerunner305", protocols)
				.records(565, 1066, bytes(16, 0, 20, 4, 50, 8, 100, 12, 1000));
	}

	// Writes track.tcx to external storage: a course named Hill with one lap of 20 s and 222 m and
	// three track points. The points are ten seconds apart, each 0.001 degree further north at
	// longitude 9, with distances 0, 111 and 222 m. All times are given in UTC.
	static void writeCourse() throws Exception {
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// Point i is at 22:13:(20 + 10i)Z and latitude 45 + 0.001i, so the last point lies at
			// 45.002 degrees.
			points.append("<Trackpoint><Time>2023-11-14T22:13:").append(20 + 10 * i).append("Z</Time><Position><LatitudeDegrees>")
					.append(45 + i * 0.001).append("</LatitudeDegrees><LongitudeDegrees>9</LongitudeDegrees></Position>")
					.append("<AltitudeMeters>120</AltitudeMeters><DistanceMeters>").append(111 * i).append("</DistanceMeters></Trackpoint>");
		}
		Files.write(new File(Environment.getExternalStorageDirectory(), "track.tcx").toPath(), ("<TrainingCenterDatabase><Courses><Course><Name>Hill</Name>"
				+ "<Lap><TotalTimeSeconds>20</TotalTimeSeconds><DistanceMeters>222</DistanceMeters></Lap><Track>" + points
				+ "</Track></Course></Courses></TrainingCenterDatabase>").getBytes());
	}

	/** Licenses the app through its purchase flow, with the billing stand-in switched to paid. */
	private Activity licensedStart() throws Exception {
		// Two stored activities give the list rows; the second row is clicked below to open its
		// popup with the buy button.
		ActivityDatabase db = new ActivityDatabase(context);
		db.storeFitActivity(7, new FitActivity(TestFiles.fit(folder.newFile("old.fit"), 0, 5).getPath()), "old.fit");
		db.storeFitActivity(7, new FitActivity(TestFiles.fit(folder.newFile("new.fit"), 86400000, 5).getPath()), "new.fit");
		db.commit();
		Activity main = ActivityListTest.start();
		// Before licensing, the send dialog shows the no-purchase panel.
		assertEquals(View.VISIBLE, openSendDialog(main).findViewById(R.id.noPurchaseMessagePanel).getVisibility());
		// The license SKU reads as owned only while the purchase activity started by the buy
		// button runs its setup; it is set back to null right after.
		BillingHelper.setOwnedSkuForTest(Activation.getLicenseTag());
		ListView list = main.findViewById(R.id.activityListView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buy).performClick();
		// Builds the activity the buy click asked to start and drives it through setup, which runs
		// the purchase flow.
		Robolectric.buildActivity(PurchaseHiddenActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		BillingHelper.setOwnedSkuForTest(null);
		return main;
	}

	// The newest popup window after the click is the send dialog, and its content view is
	// returned.
	private static View openSendDialog(Activity main) {
		main.findViewById(R.id.sendTrack).performClick();
		ActivityListTest.idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Proceeds in the send dialog and tells how it ended. */
	private String send(Activity main, GarminWatch watch) throws Exception {
		// The watch is attached with access granted before the dialog opens.
		watch.attach(context, true);
		View dialog = openSendDialog(main);
		dialog.findViewById(R.id.proceed).performClick();
		// Waits until the done view shows or the status line reports an error, so send returns for
		// both success and failure.
		idle(() -> dialog.findViewById(R.id.done).getVisibility() == View.VISIBLE
				|| ((TextView) dialog.findViewById(R.id.secondaryStatus)).getText().toString().contains("Error"));
		return ((TextView) dialog.findViewById(R.id.secondaryStatus)).getText().toString();
	}

	@Test
	public void sendsTheCourseFileAsANewCourse() throws Exception {
		Activity main = licensedStart();
		writeCourse();
		GarminWatch watch = courseWatch(true);
		// One course record goes to type 1061, its lap to 1062 and the three points to 1065.
		assertEquals("transfer completed -  1 new track sent", send(main, watch));
		assertEquals(1, watch.received(1061).size());
		CourseLap lap = new CourseLap((short) 1062, watch.received(1062).get(0));
		// The 20 s lap arrives as 2000, in hundredths of a second.
		assertEquals(2000, lap.totalTime);
		assertEquals(222, lap.distance, 0);
		List<byte[]> points = watch.received(1065);
		assertEquals(3, points.size());
		PositionRecordSignal last = new PositionRecordSignal(points.get(2));
		// The last point's latitude of 45.002 and longitude of 9 degrees, scaled by 1e6, match
		// within 1.
		assertEquals(45.002e6, last.getLatitude(), 1);
		assertEquals(9e6, last.getLongitude(), 1);
	}

	@Test
	public void readsCourseTimesWithAWesternOffset() throws Exception {
		Activity main = licensedStart();
		writeCourse();
		File file = new File(Environment.getExternalStorageDirectory(), "track.tcx");
		// Moves every time five hours back and marks it -0500, which names the same instants as
		// before.
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace("T22:", "T17:").replace("Z</Time>", "-0500</Time>").getBytes());
		GarminWatch watch = courseWatch(true);
		assertEquals("transfer completed -  1 new track sent", send(main, watch));
		// The first point is at 22:13:20 UTC in either form, which equals TestFiles.START.
		assertEquals(TestFiles.START, new PositionRecordSignal(watch.received(1065).get(0)).getTime().getMillis());
	}

	@Test
	public void keepsTheCourseAlreadyOnTheWatch() throws Exception {
		Activity main = licensedStart();
		writeCourse();
		// The watch already holds a course named "Old loop", with a track header and one point.
		// The upload must keep that course and add the new one after it.
		GarminWatch watch = courseWatch(true).records(561, 1061, CourseInfo.create((short) 0, "Old loop", (short) 0).data)
				.records(564, 1064, bytes(2, 0, (short) 0), 1065, bytes(24, 0, UsbDownloadTest.LAT, 4, UsbDownloadTest.LON, 8, UsbDownloadTest.T0, 12, 100f, 16, 0f));
		assertEquals("transfer completed -  1 new track sent", send(main, watch));
		List<byte[]> courses = watch.received(1061);
		assertEquals(2, courses.size());
		assertEquals("Old loop", new CourseInfo((short) 1061, courses.get(0)).name);
		CourseInfo sent = new CourseInfo((short) 1061, courses.get(1)); // named by the time it was sent
		// The new course takes course index 1 and track index 1, after the existing one at 0.
		assertEquals(1, sent.courseIndex);
		assertEquals(1, sent.trackIndex);
		// Both the old record and the new one appear under type 1064.
		assertEquals(2, watch.received(1064).size());
	}

	@Test
	public void missingFileOrCourseSupportEndsInFailure() throws Exception {
		Activity main = licensedStart();
		// Without the file, the status starts with the can't-find error.
		new File(Environment.getExternalStorageDirectory(), "track.tcx").delete();
		assertTrue(send(main, courseWatch(true)).startsWith("Error: can't find"));

		writeCourse();
		GarminWatch watch = courseWatch(false);
		// A watch without course protocols fails before any course record is written.
		assertEquals("Error: device does no support send course", send(main, watch));
		assertEquals(0, watch.received(1061).size());
	}
}
