package com.jaltetix.sportablet.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.StartApp;
import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.database.CredentialDao;
import com.jaltetix.sportablet.e.gpx.GpxTrackReader;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.upload.Credentials;
import com.jaltetix.sportablet.upload.ServiceUrls;
import com.jaltetix.sportablet.webstub.WebServices;
import com.jaltetix.sportablet.workout.Workout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The share dialog as a user reaches it: an activity opened from the list, then its share button;
 * the web services are the local stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
	/**
	 * Indices into stored, so each must match the position listActivities gives the imported file.
	 */
	private static final int WALK = 0, RIDE = 1, RUN = 2; // newest first: GPX walk, TCX ride, FIT run
	// the OAuth services: share button and panel, and their sign-in screens
	private static final int[][] OAUTH_BUTTONS = {{R.id.share_strava, R.id.shareStrava}, {R.id.share_tp, R.id.shareTp}, {R.id.share_ra, R.id.shareRa}};
	/**
	 * Same order as OAUTH_BUTTONS: signIn(OAUTH_SCREENS[i]) expects the screen that row i's Ok
	 * starts.
	 */
	private static final Class<?>[] OAUTH_SCREENS = {StravaOAuthActivity.class, TPOAuthActivity.class, RunnigAheadOAuthActivity.class};
	private final Application app = RuntimeEnvironment.getApplication();
	private List<Workout> stored;
	private SingleActivity activity;
	private PopupWindow dialog;
	private WebServices services;
	/** Every line the dialog's status line has shown. */
	private final List<String> shown = new ArrayList<>();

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
		services = new WebServices();
		// Written before ServiceUrls.load so the load reads this base URL; every host the tests
		// check is a path under it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("serviceBaseUrl", services.baseUrl()).commit();
		ServiceUrls.load(app); // as the app's start does
	}

	@After
	public void stop() {
		// store() starts a new WebServices for every test, so each one is stopped here.
		services.stop();
	}

	/** Opens the activity as a tap on its list row does, then the share dialog through its button. */
	private void share(int index) {
		Workout w = stored.get(index);
		Intent intent = new Intent(app, SingleActivity.class).putExtra("id", w.id).putExtra("dataType", w.dataType);
		// setup() runs create, start and resume, so the share button exists and takes the click.
		activity = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
		activity.findViewById(R.id.share).performClick();
		// The latest popup, so a second share() in the same test gets its own new dialog.
		dialog = shadowOf(app).getLatestPopupWindow();
		assertTrue(dialog.isShowing());
		((TextView) view(R.id.secondaryStatus)).addTextChangedListener(new TextWatcher() {
			// Each text the status line takes is recorded, so tests can check lines the dialog has
			// already replaced; shown is never cleared and spans every share() of a test.
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
		});
	}

	/** A view of the dialog, or of one of its panels: view(R.id.shareGc, R.id.ok). */
	private View view(int... path) {
		// Each id is looked up inside the view found for the one before, which tells one panel's
		// ok or cancel from another's.
		View v = dialog.getContentView();
		for (int id : path)
			v = v.findViewById(id);
		return v;
	}

	private String text(int... path) {
		return ((TextView) view(path)).getText().toString();
	}

	/** Runs what the main thread has to do, until the status no longer reads as given. */
	private void idleWhile(String... states) throws InterruptedException {
		// Background work posts its results to the main looper, so it is idled before every check.
		// The poll gives up after 400 × 25 ms, about 10 s, and leaves the outcome to the caller's
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 400 && List.of(states).contains(text(R.id.status)); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clicks and lets the work it starts run to its end. */
	private void click(int... path) throws InterruptedException {
		view(path).performClick();
		// "Exporting activity" is the status while the file is written or sent.
		idleWhile("Exporting activity");
	}

	/** Clicks a service's button, types the account into its panel and clicks the panel's Ok. */
	private void upload(int button, int panel, int uid, int pwd, String password) throws InterruptedException {
		click(button);
		((TextView) view(panel, uid)).setText(WebServices.USER);
		((TextView) view(panel, pwd)).setText(password);
		click(panel, R.id.ok);
	}

	/** Runs the OAuth screen the panel's Ok opened and hands its web view client what signing in gives. */
	private void signIn(Class<? extends Activity> screen) throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, so later assertNull checks see
		// only screens started after this one.
		Activity oauth = Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView web = oauth.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String start = shadowOf(web).getLastLoadedUrl();
		// The sign-in page has to come from the configured base URL, not from the service's own
		// host.
		assertTrue(start.startsWith(services.baseUrl() + "/"));
		String code = services.issueCode();
		if (start.contains("redirect_uri=http")) // the sign-in redirects to the app with the code
			client.onPageStarted(web, start.replaceFirst(".*redirect_uri=([^&]*).*", "$1") + "?code=" + code, null);
		else { // out of band: the page shows the code as its title
			client.onPageFinished(web, start);
			// The second call passes a web view whose title is the code, for a client that reads
			// the code from getTitle().
			client.onPageFinished(new WebView(oauth) {
				@Override public String getTitle() { return code; }
			}, start);
		}
		// An empty status also counts as still busy, since the upload starts only after the code
		// is exchanged.
		idleWhile("", "Exporting activity");
	}

	/** The one file of this type in Downloads, and that it is what the service holds. */
	private void assertKept(String host, int index, String type) throws Exception {
		// Exactly one file of the type, so several uploads of one activity must reuse a single
		// download file.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles((d, name) -> name.endsWith(type));
		assertEquals(1, files.length);
		// index is the position among the files that host received, and the bytes must be
		// identical.
		assertArrayEquals(Files.readAllBytes(files[0].toPath()), services.received(host).get(index));
	}

	/** The id in the Garmin Connect link the dialog shows. */
	private int garminId() {
		Matcher link = Pattern.compile(Pattern.quote(services.baseUrl()) + "/connect.garmin.com/activity/(\\d+)").matcher(text(R.id.secondaryStatus));
		assertTrue(link.find());
		return Integer.parseInt(link.group(1));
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
		// The run has 5 records, so 4 legs: 4 × 10 s is the 40 s duration and 4 × 111.1318 m is
		// the distance.
		assertEquals(120, new FitActivity(export(R.id.share_sd)).distance, 1e-3);
		GpxTrackReader gpx = new GpxTrackReader(export(R.id.gpxButton));
		assertEquals(40, gpx.duration, 0);
		assertEquals(4 * 111.1318, gpx.distance, 0.01);

		share(RIDE);
		// The ride has no positions, so it offers no GPX export.
		assertFalse(view(R.id.gpxButton).isEnabled());
		assertEquals(120, new TcxActivityReader(export(R.id.share_sd)).distance, 0);

		share(WALK);
		gpx = new GpxTrackReader(export(R.id.gpxButton));
		assertEquals(30, gpx.duration, 0);
		// The walk's 3 legs: 3 × 10 s and 3 × 111.1318 m.
		assertEquals(3 * 111.1318, gpx.distance, 0.01);
		String own = export(R.id.share_sd); // a GPX track's own format is its GPX file
		assertTrue(own.endsWith(".gpx"));
		assertEquals(30, new GpxTrackReader(own).duration, 0);
		upload(R.id.share_gc, R.id.shareGc, R.id.gc_uid, R.id.gc_pwd, WebServices.PASSWORD);
		assertEquals("Success", text(R.id.status));
		// A GPX walk is uploaded as the same GPX file that Save wrote.
		assertArrayEquals(Files.readAllBytes(new File(own).toPath()), services.received("connect.garmin.com").get(0));
	}

	/** The dialog's own Cancel, at its foot beside Done. */
	private View footCancel() {
		// Panels have a cancel with the same id, so the lookup starts from Done's parent.
		return ((ViewGroup) view(R.id.done).getParent()).findViewById(R.id.cancel);
	}

	@Test
	public void failedExportsShowTheirErrorOpenNoPanelAndCancelLeavesThem() throws Exception {
		// Blocked before share(), so every export in this test fails.
		blockDownloads();
		share(RUN);
		click(R.id.share_sd);
		assertEquals("Error", text(R.id.status));
		footCancel().performClick(); // a save sets no task to stop
		assertTrue(text(R.id.status).startsWith("Ready"));

		// This local array hides the services field for the rest of the test.
		int[][] services = {{R.id.share_gc, R.id.shareGc}, {R.id.share_eo, R.id.shareEo}, {R.id.share_st, R.id.shareSt},
				{R.id.share_rt, R.id.shareRt}, {R.id.share_ra, R.id.shareRa}, {R.id.share_tp, R.id.shareTp}};
		for (int[] service : services) {
			click(service[0]);
			assertEquals("Error", text(R.id.status));
			assertEquals("exception while creating file", text(R.id.secondaryStatus));
			// A failed export must neither open the service's panel nor start a sign-in screen.
			assertFalse(view(service[1]).isShown());
			assertNull(shadowOf(activity).getNextStartedActivity());
			footCancel().performClick();
			assertTrue(text(R.id.status).startsWith("Ready"));
		}
		assertTrue(dialog.isShowing());
	}

	@Test
	public void emailSendsTheFile() throws Exception {
		share(RUN);
		click(R.id.share_email);
		assertEquals("Success", text(R.id.status));
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its stream URI's path is the
		// exported file.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(120, new FitActivity(file.getPath()).distance, 1e-3);
	}

	/** Puts a file in the Downloads folder's place, so that nothing can be written there. */
	private static File blockDownloads() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// delete() removes the folder only if it is empty; createNewFile must then succeed or
		// nothing is blocked.
		downloads.delete();
		assertTrue(downloads.createNewFile());
		return downloads;
	}

	@Test
	public void retryRepeatsAFailedExportAndDoneCloses() throws Exception {
		File downloads = blockDownloads();
		share(RIDE);
		click(R.id.share_sd);
		assertEquals("Error", text(R.id.status));

		// With the blocking file gone, the retry succeeds only if the export creates the folder
		// again.
		assertTrue(downloads.delete());
		click(R.id.retry);
		assertEquals("Success", text(R.id.status));
		assertTrue(new File(downloads, new File(text(R.id.secondaryStatus).replace("activity exported as:", "").trim()).getName()).isFile());

		click(R.id.done);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void passwordServicesUploadTheExportedFile() throws Exception {
		share(RUN);
		((CheckBox) view(R.id.shareGc, R.id.gc_public)).setChecked(false);
		upload(R.id.share_gc, R.id.shareGc, R.id.gc_uid, R.id.gc_pwd, WebServices.PASSWORD);
		assertEquals("Success", text(R.id.status));
		int run = garminId();
		assertKept("connect.garmin.com", 0, ".fit");
		assertFalse(services.isPublic(run));
		upload(R.id.share_eo, R.id.shareEo, R.id.eo_uid, R.id.eo_pwd, WebServices.PASSWORD);
		assertEquals("your activity has been sent to Endomondo", text(R.id.secondaryStatus));
		assertKept("www.endomondo.com", 0, ".fit");
		upload(R.id.share_st, R.id.shareSt, R.id.st_uid, R.id.st_pwd, WebServices.PASSWORD);
		assertTrue(text(R.id.secondaryStatus).contains(services.baseUrl() + "/sporttracks.mobi/workouts/"));
		assertKept("sporttracks.mobi", 0, ".fit");
		click(R.id.share_rt); // Runtastic takes no FIT file
		assertEquals(View.VISIBLE, view(R.id.shareRt, R.id.txtNoFit).getVisibility());
		// cancel2 is the Runtastic panel's own cancel.
		click(R.id.shareRt, R.id.cancel2);
		assertTrue(text(R.id.status).startsWith("Ready"));

		// the account is kept: the panel comes filled in, and the service knows the file
		share(RUN);
		click(R.id.share_gc);
		assertEquals(WebServices.USER, text(R.id.shareGc, R.id.gc_uid));
		click(R.id.shareGc, R.id.ok);
		// Looked up in shown because the status line moves on to the activity link.
		assertTrue(shown.contains("File already uploaded"));
		assertEquals(run, garminId());
		// The second Ok must not send the file again; the link keeps the first id.
		assertEquals(1, services.received("connect.garmin.com").size());

		share(RIDE);
		assertFalse(((CheckBox) view(R.id.shareGc, R.id.gc_public)).isChecked()); // as last chosen
		((CheckBox) view(R.id.shareGc, R.id.gc_public)).setChecked(true);
		click(R.id.share_gc);
		click(R.id.shareGc, R.id.ok);
		assertTrue(services.isPublic(garminId()));
		upload(R.id.share_rt, R.id.shareRt, R.id.rt_uid, R.id.rt_pwd, WebServices.PASSWORD);
		assertEquals("your activity has been sent to Runtastic", text(R.id.secondaryStatus));
		assertKept("www.runtastic.com", 0, ".tcx");
	}

	@Test
	public void oauthServicesSignInOnceAndKeepTheirTokens() throws Exception {
		share(RUN);
		// Strava, Training Peaks, then RunningAHEAD; only the last one's line is still on screen.
		for (int i = 0; i < 3; i++) {
			click(OAUTH_BUTTONS[i][0]);
			click(OAUTH_BUTTONS[i][1], R.id.ok);
			signIn(OAUTH_SCREENS[i].asSubclass(Activity.class));
			assertEquals("Success", text(R.id.status));
		}
		assertEquals("Your activity has been sent to RunningAHEAD", text(R.id.secondaryStatus));
		assertTrue(shown.contains("your activity has been sent to Training Peaks"));
		assertTrue(shown.stream().anyMatch(line -> line.contains(services.baseUrl() + "/www.strava.com/activities/")));
		assertKept("www.strava.com", 0, ".fit");
		assertKept("api.trainingpeaks.com", 0, ".fit");
		assertKept("api.runningahead.com", 0, ".fit");

		// the tokens kept are used without signing in again
		share(RIDE);
		for (int[] service : OAUTH_BUTTONS) {
			click(service[0]);
			assertEquals("Success", text(R.id.status));
			// No started screen means the stored token was used without signing in again.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// Index 1: the ride is the second file RunningAHEAD receives, and the only TCX in
		// Downloads.
		assertKept("api.runningahead.com", 1, ".tcx");
	}

	@Test
	public void refusalsShowTheErrorAndCancelStopsTheUpload() throws Exception {
		Credentials strava = new Credentials();
		strava.accountName = "strava.com";
		strava.email = "auth";
		strava.password = "T0"; // a token the service has not given or no longer takes
		CredentialDao dao = new CredentialDao(app);
		dao.saveCredentials(strava);
		dao.close();
		share(RUN);
		upload(R.id.share_gc, R.id.shareGc, R.id.gc_uid, R.id.gc_pwd, "wrong");
		assertEquals("Error", text(R.id.status));
		assertEquals("connection error", text(R.id.secondaryStatus));
		click(R.id.cancel);
		click(R.id.share_strava);
		assertEquals("Error", text(R.id.status));
		assertEquals("connection error", text(R.id.secondaryStatus));
		dao = new CredentialDao(app);
		// A refused Strava token is stored as "", which makes Retry open the sign-in panel.
		assertEquals("", dao.loadCredentials("strava.com").password);
		dao.close();
		click(R.id.retry); // asks for the sign-in now
		assertEquals(View.VISIBLE, view(R.id.shareStrava).getVisibility());
		click(R.id.shareStrava, R.id.cancel);

		((TextView) view(R.id.shareGc, R.id.gc_pwd)).setText(WebServices.PASSWORD);
		click(R.id.share_gc);
		assertTrue(view(R.id.shareGc, R.id.cancel).isShown()); // the panel keeps its own Cancel
		// performClick, not click, so the upload is still running when Cancel is pressed.
		view(R.id.shareGc, R.id.ok).performClick();
		footCancel().performClick();
		// A fixed wait of about 1 s instead of idleWhile, since a cancelled upload leaves no
		// status to wait out.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text(R.id.status).startsWith("Ready"));
		// Cancel must stop the upload before anything reaches the host.
		assertTrue(services.received("connect.garmin.com").isEmpty());
		assertTrue(dialog.isShowing());
	}

	/** Clicks Ok on the Facebook panel and runs the posting screen it opens. */
	private void post() throws InterruptedException {
		// performClick, because the posting screen has to run before the work can end.
		view(R.id.shareFb, R.id.ok).performClick();
		Robolectric.buildActivity(FacebookStreamActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		idleWhile("Exporting activity");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void facebookPostsTheGarminConnectLink() throws Exception {
		share(RUN);
		// Facebook posts a Garmin Connect link, so it stays off until an upload gives one.
		assertFalse(view(R.id.share_fb).isEnabled());
		upload(R.id.share_gc, R.id.shareGc, R.id.gc_uid, R.id.gc_pwd, WebServices.PASSWORD);
		String link = services.baseUrl() + "/connect.garmin.com/activity/" + garminId();
		assertTrue(view(R.id.share_fb).isEnabled());
		click(R.id.share_fb);
		String details = text(R.id.shareFb, R.id.fb_details);
		assertFalse(view(R.id.shareFb, R.id.ok).isEnabled()); // no message yet
		((TextView) view(R.id.shareFb, R.id.fb_msg)).setText("Morning run");
		StartApp.shoot(activity, "share");
		post();
		assertEquals("the activity has been posted to your wall", text(R.id.secondaryStatus));
		Bundle posted = Facebook.posts().get(Facebook.posts().size() - 1);
		assertEquals("Morning run", posted.getString("message"));
		assertEquals(link, posted.getString("link"));
		// The details' "\r\n" line breaks become two spaces in the post's name.
		assertEquals(details.replace("\r\n", "  "), posted.getString("name"));
		CredentialDao dao = new CredentialDao(app);
		Credentials kept = dao.loadCredentials("facebook.com");
		// email holds a time in milliseconds that must lie ahead of now; password holds the token.
		assertTrue(kept.password.startsWith("EAAB") && Long.parseLong(kept.email) > System.currentTimeMillis());

		// a token the service no longer takes: the post is refused, shown, and the token forgotten
		kept.password = "EAAB-revoked";
		dao.saveCredentials(kept);
		dao.close();
		click(R.id.share_fb);
		post();
		assertEquals("Error", text(R.id.status));
		assertTrue(text(R.id.secondaryStatus).startsWith("authorization error"));
		dao = new CredentialDao(app);
		// A refused Facebook token loads as null, not "" as for Strava.
		assertNull(dao.loadCredentials("facebook.com").password);
		dao.close();
	}

	@Test
	public void aSignInPageThatFailsToLoadShowsTheConnectionError() throws Exception {
		share(RUN);
		for (int i = 0; i < 3; i++) {
			click(OAUTH_BUTTONS[i][0]);
			click(OAUTH_BUTTONS[i][1], R.id.ok);
			Activity oauth = Robolectric.buildActivity(OAUTH_SCREENS[i].asSubclass(Activity.class), shadowOf(activity).getNextStartedActivity()).setup().get();
			WebView web = oauth.findViewById(R.id.webView1);
			String start = shadowOf(web).getLastLoadedUrl();
			shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", start);
			// The error must stay on screen after the page-finished call that follows it.
			shadowOf(web).getWebViewClient().onPageFinished(web, start); // as a web view does after the error
			assertEquals(View.VISIBLE, oauth.findViewById(R.id.msgArea).getVisibility());
			assertEquals(View.GONE, web.getVisibility());
			assertEquals("Connection error", ((TextView) oauth.findViewById(R.id.secondaryMsg)).getText().toString());
			// The screen stays open until back is pressed.
			assertFalse(oauth.isFinishing());
			oauth.onBackPressed();
			idleWhile("Exporting activity");
			// Cancel returns the dialog to Ready before the next service.
			click(R.id.cancel);
		}
	}
}
