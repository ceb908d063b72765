/*
 * Shows a sliding panel that collects Garmin Connect login details and a public/private choice,
 * then uploads a workout file with GarminUploader. The constructor fills the fields from the
 * stored connect.garmin.com record and the publicOnGc preference, and saveCredentials writes them
 * back. startTask stops any earlier upload, then runs a new GarminUploader with the current
 * record, filePath and checkbox, passing itself as the ProgressListener. The uploader's callbacks
 * go to the GcShareListener set by setListener, so that listener must be set before startTask.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.CredentialDao;
import com.jaltetix.sportablet.ui.binding.Bindings;
import com.jaltetix.sportablet.ui.binding.ListenerList;
import com.jaltetix.sportablet.upload.Credentials;
import com.jaltetix.sportablet.upload.GarminUploader;
import com.jaltetix.sportablet.upload.ProgressListener;
import com.jaltetix.sportablet.upload.Stoppable;

public class GcShareComponent extends SlidingPanel 
implements Stoppable, ProgressListener {
	
	/**
	 * Current upload. It is null before any start and after releaseTask.
	 */
	private GarminUploader task;
	EditText uidField;
	EditText pwdField;
	CheckBox publicBox; 
	private String filePath;
	
	GcShareListener listener;
	
	Context context;
	/**
	 * Starts as an empty record, so saveCredentials and startTask have one to fill even when
	 * loading throws.
	 */
	Credentials accountRecord = new Credentials();
	
	private View.OnClickListener cancelListener = new GcCancelListener(this);
	private View.OnClickListener okListener = new GcLoginClickListener(this);
	private Button okButton, cancelButton;
	private ListenerList layoutHelper;
	
	public GcShareComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		CredentialDao dao = null;
		try {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root = inflater.inflate(R.layout.gc_share_component, this);

			cancelButton = (Button) root.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(cancelListener);

			okButton = (Button) root.findViewById(R.id.ok);
			okButton.setOnClickListener(okListener);

			uidField = (EditText) root.findViewById(R.id.gc_uid);
			pwdField = (EditText) root.findViewById(R.id.gc_pwd);
			publicBox = (CheckBox) root.findViewById(R.id.gc_public);


			layoutHelper = new ListenerList();
			// Ok is enabled through a binding on the text of both login fields, kept in
			// layoutHelper.
			layoutHelper.add(Bindings.ofEnabled(okButton).bindTo(Bindings.ofText(uidField).and(Bindings.ofText(pwdField))));

			try {
				dao = new CredentialDao(this.context);
				// If loading throws, the catch below leaves accountRecord as the empty record and
				// the fields as inflated.
				accountRecord = dao.loadCredentials("connect.garmin.com");
				uidField.setText(accountRecord.email);
				pwdField.setText(accountRecord.password);

	    		// The checkbox defaults to public when the preference has never been saved.
	    		boolean makePublic = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("publicOnGc", true);
	      		publicBox.setChecked(makePublic);
			}
			catch (Exception e) { 
				AppLog.error("gc:initfromdb");
				AppLog.logStackTrace(e.getStackTrace());
				Toast.makeText(this.context, "database error", Toast.LENGTH_LONG).show();
			}
		}
		finally {
			if (dao != null) {
				dao.close();
			}
		}
	}

	/**
	 * Writes the typed credentials and the public choice back into the record the constructor
	 * loaded, or the empty one it starts as.
	 */
	void saveCredentials() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(this.context);
			accountRecord.accountName = "connect.garmin.com";
			accountRecord.email = uidField.getText().toString();
			accountRecord.password = pwdField.getText().toString();
			// This same record object is later handed to GarminUploader by startTask.
			dao.saveCredentials(accountRecord);

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
			editor.putBoolean("publicOnGc", publicBox.isChecked());
			// commit writes the preference synchronously, so a panel built afterwards reads the
			// new choice.
			editor.commit();
		}
		catch (Exception e) { 
			AppLog.error("gc:storeindb");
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
		// The uploader supplies the url of the uploaded activity to the listener.
		listener.onCompleted(task.getActivityUrl());
	}
	
	public final void setListener(GcShareListener callback) {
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
		// The uploader's error message is logged and then passed on unchanged.
		listener.onError(task.getErrorMessage());
	}
	
	public final void setFilePath(String filePath) {
		this.filePath= filePath;			
	}

	@Override
	public final void stop() {
		if (task != null) {
			// cancel is called with false, so no interrupt is requested. releaseTask then shuts
			// the uploader down and clears the field, so a repeated stop does nothing.
			task.cancel(false);
		}
		releaseTask();
	}

	final public void releaseTask() {
		if (task != null) {
			task.shutDown();
			task = null;
		}
	}

	protected final void startTask() {
		stop(); // a task still running from an earlier Ok
		// publicBox is read when the upload starts, so ticking or unticking it after Ok does not
		// change this upload.
		task = new GarminUploader(accountRecord, filePath, publicBox.isChecked(), context);
		task.execute(this);		
	}

}
