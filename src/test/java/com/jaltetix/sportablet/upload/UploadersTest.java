package com.jaltetix.sportablet.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.jaltetix.log.ActivityResultListener;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.ui.StravaOAuthActivity;

import com.jaltetix.sportablet.webstub.WebServices;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The uploaders, run as the share panels run them, against the local stand-in of the services. */
@RunWith(RobolectricTestRunner.class)
public class UploadersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();
	private final ProgressListener listener = new ProgressListener() {
		@Override public void onSuccess() { events.add("success"); }
		@Override public void onStatus(String status) { events.add(status); }
		@Override public void onFinish() { events.add("failure"); }
	};
	private WebServices services;
	private String path;
	private byte[] bytes;

	@Before
	public void start() throws Exception {
		services = new WebServices();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("serviceBaseUrl", services.baseUrl()).commit();
		ServiceUrls.load(app);
		bytes = ("FIT file " + System.nanoTime()).getBytes("UTF-8");
		File file = new File(app.getCacheDir(), "run.fit");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		path = file.getPath();
	}

	@After
	public void stop() {
		services.stop();
	}

	private String run(AsyncTask<ProgressListener, String, Boolean> task) throws Exception {
		events.clear();
		task.execute(listener);
		task.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return events.get(events.size() - 1);
	}

	private static Credentials account(String password) {
		Credentials c = new Credentials();
		c.email = WebServices.USER;
		c.password = password;
		return c;
	}

	private void assertKept(String host) {
		assertArrayEquals(bytes, services.received(host).get(0));
	}

	@Test
	public void passwordServicesSignInAndKeepTheFile() throws Exception {
		assertEquals("success", run(new GarminUploader(account(WebServices.PASSWORD), path, true, app)));
		assertKept("connect.garmin.com");
		assertEquals("success", run(new RuntasticUploadTask(account(WebServices.PASSWORD), path)));
		assertKept("www.runtastic.com");
		assertEquals("success", run(new EndomondoUploader(account(WebServices.PASSWORD), path)));
		assertKept("www.endomondo.com");
		SporttracksUploadTask st = new SporttracksUploadTask(account(WebServices.PASSWORD), path);
		assertEquals("success", run(st));
		assertKept("sporttracks.mobi");
		assertTrue(st.getResult().startsWith(services.baseUrl() + "/sporttracks.mobi/workouts/"));
	}

	@Test
	public void oauthServicesTradeTheCodeForATokenAndUpload() throws Exception {
		StravaUploadTask stravaAuth = new StravaUploadTask(StravaUploadTask.parseAuthCode(ServiceUrls.OAUTH_REDIRECT + "?state=&code=" + services.issueCode()));
		assertEquals("success", run(stravaAuth));
		StravaUploadTask strava = new StravaUploadTask(stravaAuth.getAccessToken(), path);
		assertEquals("success", run(strava));
		assertKept("www.strava.com");
		assertTrue(strava.getResult().startsWith(services.baseUrl() + "/www.strava.com/activities/"));

		TrainingPeaksUploader tpAuth = new TrainingPeaksUploader(TrainingPeaksUploader.extractCode(ServiceUrls.OAUTH_REDIRECT + "?code=" + services.issueCode()));
		assertEquals("success", run(tpAuth));
		TrainingPeaksUploader tp = new TrainingPeaksUploader(tpAuth.getRefreshToken(), path);
		assertEquals("success", run(tp));
		assertKept("api.trainingpeaks.com");
		assertNotEquals(tpAuth.getRefreshToken(), tp.getRefreshToken());

		String title = services.issueCode();
		assertTrue(WorkoutUploader.isValidToken(title));
		WorkoutUploader raAuth = new WorkoutUploader(title);
		assertEquals("success", run(raAuth));
		assertEquals("success", run(new WorkoutUploader(raAuth.getAccessToken(), path)));
		assertKept("api.runningahead.com");
	}

	@Test
	public void oauthScreenCatchesTheRedirectItAskedForAndReturnsTheToken() throws Exception {
		List<Intent> results = new ArrayList<>();
		ActivityResultListener back = (code, data) -> results.add(code == Activity.RESULT_OK ? data : null);
		StravaOAuthActivity.setCallback(new WeakReference<>(back));
		WebView web = Robolectric.buildActivity(StravaOAuthActivity.class).setup().get().findViewById(R.id.webView1);
		String start = shadowOf(web).getLastLoadedUrl();
		assertTrue(start.startsWith(services.baseUrl() + "/www.strava.com/oauth/authorize?"));
		// the sign-in page is not loaded here: the redirect it would make goes to the client
		String redirect = start.replaceFirst(".*redirect_uri=([^&]*).*", "$1") + "?code=" + services.issueCode();
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
		for (int i = 0; i < 200 && results.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(results.get(0).getStringExtra("token"));
	}

	@Test
	public void secondGarminUploadReportsAlreadyUploaded() throws Exception {
		GarminUploader first = new GarminUploader(account(WebServices.PASSWORD), path, false, app);
		run(first);
		GarminUploader second = new GarminUploader(account(WebServices.PASSWORD), path, false, app);
		assertEquals("success", run(second));
		assertTrue(events.contains("File already uploaded"));
		assertEquals(first.getActivityUrl(), second.getActivityUrl());
		assertEquals(1, services.received("connect.garmin.com").size());
	}

	@Test
	public void wrongPasswordOrRefusedTokenFails() throws Exception {
		EndomondoUploader eo = new EndomondoUploader(account("wrong"), path);
		assertEquals("failure", run(eo));
		assertEquals("authentication error", eo.getErrorMessage());
		assertEquals("failure", run(new StravaUploadTask("T0", path)));
		TrainingPeaksUploader tp = new TrainingPeaksUploader("not a code");
		assertEquals("failure", run(tp));
		assertEquals("authorization error", tp.getErrorMessage());
		assertTrue(services.received("www.endomondo.com").isEmpty() && services.received("www.strava.com").isEmpty());
	}
}
