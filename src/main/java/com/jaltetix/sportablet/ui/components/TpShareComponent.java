/*
 * Sliding panel that uploads a workout file to TrainingPeaks using an OAuth token kept in the
 * credential store under tp_oa.com. The constructor loads the stored token to decide whether
 * authorization is needed. Ok opens the OAuth activity with TpShareActivityResultHandler
 * registered for its result. startWorkflow saves the current token and runs an uploader that
 * reports through the ProgressListener methods here. Success stores the uploader's refresh token
 * in place of the old one; failure stores an empty token and marks authorization as required.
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
import com.jaltetix.sportablet.upload.TrainingPeaksUploader;

public class TpShareComponent 
	extends SlidingPanel
	implements Stoppable, ProgressListener {

	private String filePath;
	private Button cancelButton;
	private Button okButton;
	private Credentials credentials;
	/**
	 * Package-private, so classes in this package can read or set it; null or empty means no
	 * token.
	 */
	String token;
	Context context;
	TpShareListener listener;
	ActivityResultListener activityResultListener =
		new TpShareActivityResultHandler(this);

	private TrainingPeaksUploader task;
	private View.OnClickListener cancelListener =
		new TpCancelListener(this);
	private View.OnClickListener oauthListener = 
		new TpOAuthClickListener(this);
	private boolean authRequired;

	public TpShareComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.tpoauth_share_component, this);
		
		cancelButton = (Button)v.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		okButton = (Button)v.findViewById(R.id.ok);
		okButton.setOnClickListener(oauthListener);
		authRequired = isTokenMissing();
	}
	/**
	 * Takes the password slot of the tp_oa.com record as the token. It returns true when the token
	 * ends up null or empty, which includes a load that throws at construction.
	 */
	private boolean isTokenMissing() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(context);
			credentials = dao.loadCredentials("tp_oa.com");
			token = credentials.password;
		} catch (Exception exc) {
			AppLog.error("tp_oa:initfromdb");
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
	 * Writes the current token into the record's password slot, with the email fixed to auth;
	 * failures are logged and shown as a toast, not thrown.
	 */
	private void storeToken() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(context);
			credentials.accountName = "tp_oa.com";
			credentials.email = "auth";
			credentials.password = token;
			dao.saveCredentials(credentials);
		} catch (Exception exc) {
			AppLog.error("tp_oa:storeindb");
			AppLog.logStackTrace(exc.getStackTrace());
			Toast.makeText(context, "database error", Toast.LENGTH_LONG)
				.show();
		} finally {
			if (dao != null)
				dao.close();
		}
	}
	public final void setListener(TpShareListener listener) {
		this.listener = listener;

	}
	/**
	 * Reflects the constructor check and any later failed upload; nothing here resets it to false.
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
		// The stored token is replaced by the refresh token from this run, so the next upload
		// starts from that one.
		token = task.getRefreshToken();
		storeToken();
		listener.onCompleted();
	}

	@Override
	public final void onFinish() {
		AppLog.error(task.getErrorMessage());
		// Wipes the token in memory and in the store and flags that authorization is needed before
		// the error is reported.
		token = "";
		storeToken();
		authRequired = true;
		listener.onError(task.getErrorMessage());
	}
	public final void startWorkflow() {
		// Order: listener first, then the token is saved, then the uploader runs with this as its
		// progress listener.
		if (listener != null)
			listener.onUploadStarted();
		storeToken();
		task = new TrainingPeaksUploader(token, filePath);
		task.execute(this);
	}
	public final void releaseTask() {
		// Shuts down and clears the uploader; with none present it does nothing.
		if (task != null) {
			task.shutDown();
			task = null;
		}
	}
}
