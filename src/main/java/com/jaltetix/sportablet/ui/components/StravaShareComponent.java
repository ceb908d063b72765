/*
 * Sliding panel that uploads a workout file to Strava using an OAuth token kept in the credential
 * store under strava.com. At construction it loads any stored token to decide whether
 * authorization is needed. Ok opens the OAuth activity, and its result listener sets the token and
 * calls startWorkflow. startWorkflow saves the token, then runs an upload task that reports
 * through the ProgressListener methods, which relay to the share listener. A failed upload saves
 * an empty token and marks authorization as required.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jaltetix.log.ActivityResultListener;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.CredentialDao;
import com.jaltetix.sportablet.upload.Credentials;
import com.jaltetix.sportablet.upload.ProgressListener;
import com.jaltetix.sportablet.upload.Stoppable;
import com.jaltetix.sportablet.upload.StravaUploadTask;

public class StravaShareComponent 
	extends SlidingPanel
	implements Stoppable, ProgressListener {

	private String filePath;
	private Button cancelButton;
	private Button okButton;
	/**
	 * Set from the store by isTokenMissing; storeToken then reuses and overwrites this same
	 * record.
	 */
	private Credentials credentials;
	/**
	 * Package-private so the activity result listener can set it; null and empty both count as
	 * missing.
	 */
	String token;
	Context context;
	StravaShareListener listener;
	/**
	 * Kept in a field because the OAuth activity holds it only through a weak reference.
	 */
	ActivityResultListener activityResultListener =
		new StravaActivityResultListener(this);

	private StravaUploadTask task;
	private View.OnClickListener cancelListener =
		new StravaCancelListener(this);
	private View.OnClickListener oauthListener = 
		new StravaOAuthClickListener(this);
	private boolean authRequired;

	public StravaShareComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.strava_share_component, this);
		
		cancelButton = (Button)v.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		okButton = (Button)v.findViewById(R.id.ok);
		okButton.setOnClickListener(oauthListener);
		// Evaluated once at construction; afterwards only onFinish changes it.
		authRequired = isTokenMissing();
	}
	/**
	 * Takes the password slot of the strava.com record as the token. At construction, a null or
	 * empty stored value gives true, and so does a load that throws, because the token is then
	 * left null.
	 */
	private boolean isTokenMissing() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(context);
			credentials = dao.loadCredentials("strava.com");
			token = credentials.password;
		} catch (Exception exc) {
			AppLog.error("strava:initfromdb");
			AppLog.logStackTrace(exc.getStackTrace());
			Toast.makeText(context, "database error", Toast.LENGTH_LONG)
				.show();
		} finally {
			if (dao != null)
				dao.close();
		}
		return (token == null || token.equals(""));
	}
	/**
	 * Writes the current token into the password slot, with the email fixed to auth; errors are
	 * logged and shown as a toast, not thrown.
	 */
	private void storeToken() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(context);
			credentials.accountName = "strava.com";
			credentials.email = "auth";
			credentials.password = token;
			dao.saveCredentials(credentials);
		} catch (Exception exc) {
			AppLog.error("strava:storeindb");
			AppLog.logStackTrace(exc.getStackTrace());
			Toast.makeText(context, "database error", Toast.LENGTH_LONG)
				.show();
		} finally {
			if (dao != null)
				dao.close();
		}
	}
	public final void setListener(StravaShareListener listener) {
		this.listener = listener;

	}
	/**
	 * Reflects the constructor check and any later failed upload; a successful OAuth result does
	 * not reset it.
	 */
	public final boolean getAuthRequired() {
		return authRequired;
	}
	public final void setFilePath(String value) {
		filePath = value;
	}
	// -- Stoppable
	@Override
	public final void stop() {
		// Cancels any task without interrupting it, then releases it.
		if (task != null)
			task.cancel(false); // don't interrupt a running task
		releaseTask();
	}
	// -- ProgressListener
	@Override
	public final void onStatus(String status) {
		AppLog.debug(status);
		listener.onStatus(status);
	}

	@Override
	public final void onSuccess() {
		AppLog.debug("wf completed");
		listener.onCompleted(task.getResult());
	}

	@Override
	public final void onFinish() {
		// Failure path: the token is wiped in memory and in the store, so getAuthRequired now
		// reports true and a newly built panel also finds no token.
		AppLog.error(task.getErrorMessage());
		token = "";
		storeToken();
		authRequired = true;
		listener.onError(task.getErrorMessage());
	}
	public final void startWorkflow() {
		// Order: the listener hears of the start first, then the token is saved, then the task
		// runs with this as its progress listener.
		if (listener != null)
			listener.onUploadStarted();
		storeToken();
		task = new StravaUploadTask(token, filePath);
		task.execute(this);
	}
	public final void releaseTask() {
		// Shuts down and clears the task; with no task it does nothing.
		if (task != null) {
			task.shutDown();
			task = null;
		}
	}
}
