/*
 * Sliding panel that uploads a workout file to SportTracks with an email and password. The
 * constructor inflates the form and wires Cancel and Ok to helper listeners that read this
 * component's package-private fields. It also ties Ok's enabled state to both text fields and
 * prefills them from stored credentials. Ok leads to startWorkflow, which stops any earlier task
 * and runs an upload task with this object as its progress listener; the status, success and
 * finish callbacks are relayed to the share listener. The file path must be set before Ok is
 * pressed, because startWorkflow reads it.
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
import com.jaltetix.sportablet.upload.SporttracksUploadTask;
import com.jaltetix.sportablet.upload.Stoppable;

public class SportTracksShareComponent 
	extends SlidingPanel 
	implements Stoppable, ProgressListener {

	private String filePath;
	private Button cancelButton;
	private Button okButton;
	Context context;
	EditText uidField;
	EditText pwdField;
	Credentials credentials = new Credentials();
	SportTracksShareListener listener;
	/**
	 * Holds the binding built in the constructor, which drives Ok's enabled state from the uid and
	 * pwd text combined with and.
	 */
	private ListenerList formValidator;
	private SporttracksUploadTask task;
	private View.OnClickListener cancelListener =
		new SportTracksCancelListener(this);
	private View.OnClickListener okListener = 
		new SportTracksOkListener(this);

	public SportTracksShareComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.st_share_component, this);
		
		cancelButton = (Button)v.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		okButton = (Button)v.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);

		uidField = (EditText)v.findViewById(R.id.st_uid);
		pwdField = (EditText)v.findViewById(R.id.st_pwd);

		// bind the ok button to the uid and pwd fields
		formValidator = new ListenerList();
		formValidator.add(
				Bindings.ofEnabled(okButton)
				.bindTo(
					Bindings.ofText(uidField).and(
					Bindings.ofText(pwdField))));

		// A failure while loading is logged and shown as a toast, leaving the fields as inflated;
		// the DAO is closed in every case.
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(this.context);
			// On a query failure the fields stay empty and credentials stays an empty record, which
			// the ok handler fills from the fields.
			credentials = dao.loadCredentials("sporttracks.com");
			uidField.setText(credentials.email);
			pwdField.setText(credentials.password); 
		} catch (Exception exc) {
			AppLog.error("st:initfromdb");
			AppLog.logStackTrace(exc.getStackTrace());
			Toast.makeText(context, "database error", Toast.LENGTH_LONG)
				.show();
		} finally {
			if (dao != null)
				dao.close();
		}
	}
	public final void setListener(SportTracksShareListener listener) {
		this.listener = listener;

	}
	public final void setFilePath(String value) {
		filePath = value;
	}
	// -- Stoppable
	@Override
	public final void stop() {
		// Cancels without interrupting, then releaseTask shuts the task down and clears the field,
		// so a later stop or startWorkflow finds no task.
		if (task != null)
			task.cancel(false); // don't interrupt a running task
		releaseTask();
	}
	// -- ProgressListener
	@Override
	public final void onStatus(String status) {
		AppLog.debug(status);
		// The listener is used without a null check here, so it must be set before a task runs.
		listener.onStatus(status);
	}

	@Override
	public final void onSuccess() {
		AppLog.debug("wf completed");
		// Passes the task's result string on, which the listener receives as a url.
		listener.onCompleted(task.getResult());
	}

	@Override
	public final void onFinish() {
		// Failure path: the task's error message is both logged and forwarded to the listener.
		AppLog.error(task.getErrorMessage());
		listener.onError(task.getErrorMessage());
	}
	/**
	 * Shuts down and forgets the current task; with no task it does nothing.
	 */
	public final void releaseTask() {
		if (task != null) {
			task.shutDown();
			task = null;
		}
	}
	protected final void startWorkflow() {
		stop(); // a task still running from an earlier Ok
		// Hands the task this component's credentials object and the file path set earlier.
		task = new SporttracksUploadTask(credentials, filePath);
		// Passing this as the argument routes the task's progress calls back to the
		// ProgressListener methods here.
		task.execute(this);
	}
}
