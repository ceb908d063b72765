/*
 * Keeps a runningAhead.com token in the credential store and runs RunningAheadUploader with it.
 * The constructor loads the stored record and sets authRequired from whether the token is missing
 * or empty, and getAuthRequired exposes that flag to callers. startTask saves the current token
 * before each upload. A failed upload empties the token and saves it, while a successful one
 * resets the uploader's shared state.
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
import com.jaltetix.sportablet.upload.RunningAheadUploader;

/**
 * Sliding panel that uploads a workout using a stored token and a file path set from outside.
 */
public class RaShareComponent extends SlidingPanel 
implements Stoppable, ProgressListener {
	RaShareListener listener;
	private RunningAheadUploader task;
	private boolean authRequired;
	/**
	 * Package-visible, so other classes here can set it before startTask. startTask saves whatever
	 * value it holds before uploading.
	 */
	String token;
	private String filePath;
	/**
	 * Stays null if loading threw, in which case saveToken's field writes end in its catch.
	 */
	private Credentials accountRecord;
	
	private View.OnClickListener cancelListener = new RaCancelListener(this);
	private View.OnClickListener okListener = new RaLoginClickListener(this);
	ActivityResultListener statusListener = new RaActivityResultHandler(this);
	Context context;

	private Button okButton, cancelButton;
	
	public RaShareComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.ra_share_component, this);

		cancelButton = (Button) root.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);

		okButton = (Button) root.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);
		
		// authRequired is true when no token is stored, and onFinish sets it true after clearing
		// the token.
		authRequired = isTokenMissing();
	}
	
	private boolean isTokenMissing() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(this.context);
			accountRecord = dao.loadCredentials("runningAhead.com");
			token = accountRecord.password;
		}
		catch (Exception e) { 
			AppLog.error("ra:initfromdb");
			AppLog.logStackTrace(e.getStackTrace());
			Toast.makeText(this.context, "database error", Toast.LENGTH_LONG).show();
		}
		finally {
			if (dao != null) {
				dao.close();
			}
		}
		
		// Both null and "" count as missing. For example, a stored password of "" gives true, and
		// so does a failed load at construction, because token is still null then.
		return (token == null || token.equals(""));
	}

	private void saveToken() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(this.context);
			accountRecord.accountName = "runningAhead.com";
			// The email field holds the fixed value "auth"; only password, which holds the token,
			// varies.
			accountRecord.email = "auth";
			accountRecord.password = token;
			dao.saveCredentials(accountRecord);
		}
		catch (Exception e) { 
			AppLog.error("ra:storeindb");
			AppLog.logStackTrace(e.getStackTrace());
			Toast.makeText(this.context, "database error", Toast.LENGTH_LONG).show();
		}
		finally {
			if (dao != null) {
				dao.close();
			}
		}
	}


	@Override
	final public void onSuccess() {
		AppLog.debug("wf completed");
		// Resets upload state held statically in RunningAheadUploader.
		RunningAheadUploader.reset();
		listener.onCompleted();
	}

	
	public final void setListener(RaShareListener callback) {
		this.listener = callback;
	}

	@Override
	 public final void onStatus(String status) {
		AppLog.debug(status);
		listener.onStatus(status);
	}
	
	@Override
	 public final void onFinish() {
		AppLog.error(task.getErrorMessage());
		// Clears the stored token after a failed upload, so the next share signs in again.
		token = "";
		saveToken();
		authRequired = true;
		
		// The same error message is logged and then passed on after the token is cleared.
		listener.onError(task.getErrorMessage());
	}
	
	public final void setFilePath(String filePath) {
		this.filePath= filePath;			
	}

	@Override
	public final void stop() {
		if (task != null) {
			// Cancels without requesting an interrupt; releaseTask then shuts the uploader down
			// and nulls the field.
			task.cancel(false);
		}
		releaseTask();
	}

	public final boolean getAuthRequired() {
		return authRequired;
	}

	public final void startTask() {
		if (listener != null) {
			// Here the listener is optional and is told before the save and launch. The other
			// callbacks call it directly.
			listener.onUploadStarted();
		}
		saveToken();		
		// The token saved just above is the one handed to the uploader.
		task = new RunningAheadUploader(token, filePath);
		task.execute(this);		
	}

	final public void releaseTask() {
		if (task != null) {
			task.shutDown();
			task = null;
		}
	}

}
