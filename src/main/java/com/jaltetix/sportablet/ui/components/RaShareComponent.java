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
import com.jaltetix.sportablet.upload.WorkoutUploader;

/**
 * Sliding panel that uploads a workout using a stored token and a password set from outside.
 */
public class RaShareComponent extends SlidingPanel 
implements Stoppable, ProgressListener {
	RaShareListener listener;
	private WorkoutUploader task;
	private boolean tokenStored;
	String token;
	private String password;
	private Credentials accountRecord;
	
	private View.OnClickListener cancelListener = new RaLogoutClickListener(this);
	private View.OnClickListener okListener = new RaLoginClickListener(this);
	ActivityResultListener statusListener = new RaActivityResultHandler(this);
	Context context;

	private Button okButton, cancelButton;
	
	public RaShareComponent(Context context, AttributeSet a) {
		super(context, a);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.ra_share_component, this);

		cancelButton = (Button) root.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);

		okButton = (Button) root.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);
		
		// Despite the names, tokenStored is true when no token is stored, and onFinish sets it
		// true after clearing the token.
		tokenStored = hasNoToken();
	}
	
	/**
	 * Returns true when the stored token is null or empty, including when the database read
	 * failed.
	 */
	private boolean hasNoToken() {
		CredentialDao og = null;
		try {
			og = new CredentialDao(this.context);
			accountRecord = og.loadCredentials("runningAhead.com");
			token = accountRecord.password;
		}
		catch (Exception e) { 
			AppLog.error("ra:initfromdb");
			AppLog.logStackTrace(e.getStackTrace());
			Toast.makeText(this.context, "database error", Toast.LENGTH_LONG).show();
		}
		finally {
			if (og != null) {
				og.close();
			}
		}
		
		return (token == null || token.equals(""));
	}

	private void saveToken() {
		CredentialDao og = null;
		try {
			og = new CredentialDao(this.context);
			accountRecord.accountName = "runningAhead.com";
			// The email column holds a fixed marker; the token goes into the password column.
			accountRecord.email = "auth";
			accountRecord.password = token;
			og.saveCredentials(accountRecord);
		}
		catch (Exception e) { 
			AppLog.error("ra:storeindb");
			AppLog.logStackTrace(e.getStackTrace());
			Toast.makeText(this.context, "database error", Toast.LENGTH_LONG).show();
		}
		finally {
			if (og != null) {
				og.close();
			}
		}
	}


	@Override
	final public void onSuccess() {
		AppLog.debug("wf completed");
		// Resets upload state held statically in WorkoutUploader.
		WorkoutUploader.reset();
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
		tokenStored = true;
		
		listener.onError(task.getErrorMessage());
	}
	
	public final void setPassword(String password) {
		this.password= password;			
	}

	@Override
	public final void stop() {
		if (task != null) {
			task.cancel(false);
		}
		releaseTask();
	}

	public final boolean isTokenStored() {
		return tokenStored;
	}

	/**
	 * Persists the current token before the upload starts, so it survives even if the task fails.
	 */
	public final void startTask() {
		if (listener != null) {
			listener.onUploadStarted();
		}
		saveToken();		
		task = new WorkoutUploader(token, password);
		task.execute((ProgressListener)this);		
	}

	final public void releaseTask() {
		if (task != null) {
			task.shutDown();
			task = null;
		}
	}

}
