/*
 * Shows a sliding panel where the user edits a message and workout details for a Facebook post,
 * then hands the post to FacebookStreamActivity. startShare reads the stored facebook.com record
 * and passes its token and expiry as Intent extras, together with the text and url. The activity
 * reports back through the weakly held ProgressListener methods. onSuccess saves the token and
 * expiry the activity returns, and onFinish deletes the record and reports the activity's status
 * as an error. setCallback must be called before these run, since each one reports to callback
 * directly.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.CredentialDao;
import com.jaltetix.sportablet.ui.FacebookStreamActivity;
import com.jaltetix.sportablet.ui.binding.Bindings;
import com.jaltetix.sportablet.ui.binding.ListenerList;
import com.jaltetix.sportablet.upload.Credentials;
import com.jaltetix.sportablet.upload.ProgressListener;
import com.jaltetix.sportablet.upload.Stoppable;
import com.jaltetix.sportablet.workout.Workout;
import com.jaltetix.sportablet.workout.WorkoutFormatter;

import java.lang.ref.WeakReference;

public class FbShareComponent extends SlidingPanel 
implements Stoppable, ProgressListener {
	
	
	/**
	 * Access token sent to FacebookStreamActivity and read back from it; it is stored in the
	 * record's password field.
	 */
	String token;
	/**
	 * Token expiry as a long, stored as text in the record's email field.
	 */
	long expire;
	
	FbShareListener callback;
	
	EditText msgField;
	EditText detailsField;
	Context context;
	
	/**
	 * Link set by setShareData and sent as the "url" extra.
	 */
	String url;
	/**
	 * Loaded by startShare and reused by onSuccess and onFinish, so startShare must run before
	 * either of them.
	 */
	Credentials accountRecord;
	

	private Button okButton;
	private View.OnClickListener okListener = new FbLoginClickListener(this);
	private Button cancelButton;
	private View.OnClickListener cancelListener = new FbCancelListener(this);
	private ListenerList layoutHelper;

	public FbShareComponent(Context context, AttributeSet attrs) { 
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fb_share_component, this);

		cancelButton = (Button) v.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);

		okButton = (Button) v.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);

		msgField = (EditText) v.findViewById(R.id.fb_msg);
		detailsField = (EditText) v.findViewById(R.id.fb_details);

		layoutHelper = new ListenerList();
		// Ok's enabled state is bound to the text of both edit fields, and the binding is kept in
		// layoutHelper.
		layoutHelper.add(Bindings.ofEnabled(okButton).bindTo(Bindings.ofText(msgField).and(Bindings.ofText(detailsField))));
	}
	
	void startShare() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(context);
			// The generic Credentials fields carry Facebook data: password holds the token and
			// email holds the expiry.
			accountRecord = dao.loadCredentials("facebook.com");
			token = accountRecord.password;
			// the expiry is stored as a decimal string by onSuccess
			try {
				expire = Long.parseLong(accountRecord.email);
			}
			catch (NumberFormatException e) {
				// An empty or non-numeric stored expiry becomes 0. For example, "abc" gives 0,
				// while "12345" gives 12345.
				expire = 0L;
			}
		}
		catch (Exception e) { Toast.makeText(context, "database error", Toast.LENGTH_LONG).show(); }
		finally {
			if (dao != null) {
				dao.close();
			}
		}
		// The panel is registered weakly before launch, so the activity's static reference does
		// not keep it from garbage collection.
		FacebookStreamActivity.setListener(new WeakReference<>(this));
		Intent intent = new Intent(context, FacebookStreamActivity.class);
		intent.putExtra("msg", msgField.getText().toString());
		intent.putExtra("url", url);
		intent.putExtra("details", detailsField.getText().toString());
		intent.putExtra("token", token);
		intent.putExtra("expire", expire);
		context.startActivity(intent);
	}
	
	public static void doNothing() {} 
	
	@Override
	final public void onSuccess() {
		// The activity's static token and expiry replace the ones that were sent. A null token
		// skips the save, but callback is still told the share completed.
		token = FacebookStreamActivity.getToken();
		expire = FacebookStreamActivity.getExpiry();
		if (token != null) {
			CredentialDao dao = null;
			try {
				dao = new CredentialDao(context);
				accountRecord.accountName = "facebook.com";
				// Stored as a decimal string so startShare can parse it back with Long.parseLong.
				accountRecord.email = (new Long(expire)).toString();
				accountRecord.password = token;
				dao.saveCredentials(accountRecord);
			}
			catch (Exception e) { Toast.makeText(context, "database error", Toast.LENGTH_LONG).show(); }
			finally {
				if (dao != null) {
					dao.close();
				}
			}
		}
		callback.onCompleted();
	}

	public final void setShareData(Workout workout, String url) {
		this.url = url;
		WorkoutFormatter fmt = new WorkoutFormatter(workout);
		detailsField.setText(fmt.describe());
	}
	
	public final void setCallback(FbShareListener callback) {
		this.callback = callback;
	}

	@Override
	 public final void onStatus(String status) {
		callback.onStatus(status);
	}
	
	@Override
	 public final void onFinish() {
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(context);
			accountRecord.accountName = "facebook.com";
			// A failed post drops the stored facebook.com record, token included.
			dao.deleteCredentials(accountRecord);
		}
		catch (Exception e) { Toast.makeText(context, "database error", Toast.LENGTH_LONG).show(); }
		finally {
			if (dao != null) {
				dao.close();
			}
		}
		// The activity's status text becomes the error message.
		callback.onError(FacebookStreamActivity.getStatus());
	}


	@Override
	public final void stop() {
		// Cancellation goes through FacebookStreamActivity's static state, because this panel
		// holds no task of its own.
		FacebookStreamActivity.cancel();
	}


}
