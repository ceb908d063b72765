/*
 * Shows a sliding panel for Runtastic login details and uploads a workout file with
 * RuntasticUploadTask. The constructor fills the fields from the stored runtastic.com record, and
 * saveCredentials writes the typed values back into that record. setFilePath also picks which
 * sub-panel is visible: for a file ending in FIT it shows the txtNoFit notice and hides the upload
 * panel. startTask stops any earlier upload before starting a new one with the record and path.
 * The task's progress callbacks reach the listener set by setListener.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.CredentialDao;
import com.jaltetix.sportablet.ui.binding.Bindings;
import com.jaltetix.sportablet.ui.binding.ListenerList;
import com.jaltetix.sportablet.upload.Credentials;
import com.jaltetix.sportablet.upload.ProgressListener;
import com.jaltetix.sportablet.upload.RuntasticUploadTask;
import com.jaltetix.sportablet.upload.Stoppable;

public class RuntasticShareComponent extends SlidingPanel 
implements Stoppable, ProgressListener {
	RuntasticShareListener listener;
	EditText uidField;
	EditText pwdField;
	private String filePath;
	
	private RuntasticUploadTask task;
	
	/**
	 * Starts empty, so saveCredentials has a record to fill when loading throws.
	 */
	Credentials accountRecord = new Credentials();
	Context context;

	/**
	 * Kept so setFilePath can find the notice and upload panels after construction.
	 */
	private View rootView;
	private View.OnClickListener cancelListener = new RuntasticCancelListener(this);
	private View.OnClickListener okListener = new RuntasticOkListener(this);
	private Button okButton;
	private Button cancelButton;
	private ListenerList layoutHelper;

	public RuntasticShareComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.rt_share_component, this);

		cancelButton = (Button) rootView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);

		// A second cancel button on the notice panel shares the same cancel handling.
		Button cancelButton2 = (Button) rootView.findViewById(R.id.cancel2);
		cancelButton2.setOnClickListener(cancelListener);
		
		okButton = (Button) rootView.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);
		
		uidField = (EditText) rootView.findViewById(R.id.rt_uid);
		pwdField = (EditText) rootView.findViewById(R.id.rt_pwd);
		

		layoutHelper = new ListenerList();
		// Ok stays tied to the text of both login fields through this binding.
		layoutHelper.add(Bindings.ofEnabled(okButton).bindTo(Bindings.ofText(uidField).and(Bindings.ofText(pwdField))));

		CredentialDao dao = null;
		try {
			dao = new CredentialDao(this.context);
			// If loading throws, the empty record stays in place and the fields stay as inflated.
			accountRecord = dao.loadCredentials("runtastic.com");
			uidField.setText(accountRecord.email);
			pwdField.setText(accountRecord.password);
		}
		catch (Exception e) { 
			AppLog.error("rt:initfromdb");
			AppLog.logStackTrace(e.getStackTrace());
			Toast.makeText(this.context, "database error", Toast.LENGTH_LONG).show();
		}
		finally {
			if (dao != null) {
				dao.close();
			}
		}
	}

	/**
	 * Fills the record loaded by the constructor, or the empty one it starts as when the load
	 * failed.
	 */
	void saveCredentials() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(this.context);
			accountRecord.accountName = "runtastic.com";
			accountRecord.email = uidField.getText().toString();
			accountRecord.password = pwdField.getText().toString();
			// The filled record is the one startTask later hands to the upload task.
			dao.saveCredentials(accountRecord);
		}
		catch (Exception e) { 
			AppLog.error("rt:storeindb");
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
		listener.onCompleted();
	}

	
	public final void setListener(RuntasticShareListener callback) {
		this.listener = callback;
	}

	@Override
	 public final void onStatus(String status) {
		AppLog.debug(status);
		listener.onStatus(status);
	}
	
	@Override
	 public final void onFinish() {
		// The task's error message is logged and then passed on unchanged.
		AppLog.error(task.getErrorMessage());
		
		listener.onError(task.getErrorMessage());
	}
	
	public final void setFilePath(String filePath) {
		this.filePath = filePath;
		
		// Case-insensitive suffix test, so "run.fit" and "RUN.FIT" both count; a null filePath
		// throws here.
		boolean isFit = filePath.toUpperCase().endsWith("FIT");
		
		View fitText = rootView.findViewById(R.id.txtNoFit);
		View uplPanel = rootView.findViewById(R.id.regularPanel);

		// The two panels are exclusive: "run.fit" shows only the notice, while "run.gpx" shows
		// only the upload panel.
		fitText.setVisibility(isFit ? View.VISIBLE : View.GONE);
		uplPanel.setVisibility(isFit ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void stop() {
		if (task != null) {
			// Cancels without asking for an interrupt. releaseTask then shuts the task down and
			// clears the field, so a repeated stop does nothing.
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
		// The record passed is the one saveCredentials last filled, or the loaded one if
		// saveCredentials was never called.
		task = new RuntasticUploadTask(accountRecord, filePath);
		task.execute(this);		
	}


}
