/*
 * Share panel for the Endomondo service: it fills the user and password fields from stored
 * credentials, keeps Ok enabled only while both hold text, and runs an EndomondoUploader over a
 * chosen file on demand. The uploader gets this component as its progress listener, and each
 * callback is logged and handed to the EndomondoShareListener. Credentials are read and saved
 * through a CredentialDao that is closed after every use, including when it throws.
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
import com.jaltetix.sportablet.upload.EndomondoUploader;
import com.jaltetix.sportablet.upload.ProgressListener;
import com.jaltetix.sportablet.upload.Stoppable;

public class EndomondoShareComponent extends SlidingPanel implements Stoppable, ProgressListener {
    private EndomondoUploader task;
    private Button okButton;
    private Button cancelButton;
    /**
     * Keeps a reference to the Ok binding for as long as the component exists.
     */
    private ListenerList bindings;
    private String filePath;

    Context context;
    Credentials account = new Credentials();
    EditText userField;
    EditText passwordField;
    EndomondoShareListener listener;

    private OnClickListener cancelListener = new EndomondoCancelListener(this);
    private OnClickListener okListener = new EndomondoLoginClickListener(this);

    public EndomondoShareComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context  = context;
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.eo_share_component, this);
        this.cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);
        this.okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(okListener);

        this.userField = (EditText) view.findViewById(R.id.eo_uid);
        this.passwordField = (EditText) view.findViewById(R.id.eo_pwd);

        this.bindings = new ListenerList();

        // Ok is enabled only while both fields have text; bindTo applies that at once, so the
        // button starts disabled while the fields are empty.
        this.bindings.add(                
                Bindings.ofEnabled(okButton)
                .bindTo(Bindings.ofText(userField)
                        .and(Bindings.ofText(passwordField)))
        );

        // The binding is already in place, so filling the fields from stored credentials
        // re-enables Ok through the text watchers.
        CredentialDao credentialDao = null;
        try {
            credentialDao = new CredentialDao(this.context);
            this.account = credentialDao.loadCredentials("endomondo.com");
            this.userField.setText(this.account.email);
            this.passwordField.setText(this.account.password);
        } catch (Exception e) {
            AppLog.error("eo:initfromdb");
            AppLog.logStackTrace(e.getStackTrace());
            Toast.makeText(this.context, "database error", Toast.LENGTH_LONG).show();
        } finally {
            if (credentialDao != null) {
                credentialDao.close();
            }
        }
    }

    /**
     * Copies field text into account and saves it; a failed load leaves account the empty record
     * it starts as.
     */
    static void storeCredentials(EndomondoShareComponent component) {
        CredentialDao credentialDao = null;
        try {
            credentialDao = new CredentialDao(component.context);
            component.account.accountName = "endomondo.com";
            component.account.email = component.userField.getText().toString();
            component.account.password = component.passwordField.getText().toString();
            // Saved under the same account name used for loading in the constructor.
            credentialDao.saveCredentials(component.account);
        } catch (Exception e) {
            AppLog.error("eo:storeindb");
            AppLog.logStackTrace(e.getStackTrace());
            Toast.makeText(component.context, "database error", Toast.LENGTH_LONG).show();
        } finally {
            if (credentialDao != null) {
                credentialDao.close();
            }
        }
    }

    @Override
    public final void onSuccess() {
        AppLog.debug("wf completed");
        listener.onCompleted();
    }

    public final void setListener(EndomondoShareListener l) {
        this.listener  = l;
    }

    @Override
    public final void onStatus(String msg) {
        AppLog.debug(msg);
        listener.onStatus(msg);
    }

    @Override
    public final void onFinish() {
        // Any finish is reported as an error with the task's message; task must still be set here,
        // since cancelTask clears it.
        AppLog.error(task.getErrorMessage());
        listener.onError(task.getErrorMessage());
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final void stop() {
        if (task != null) {
            // Cancels and then shuts down the current task; both steps are skipped when none
            // exists.
            task.cancel(false);
        }
        this.cancelTask();
    }

    public final void cancelTask() {
        if (task != null) {
            task.shutDown();
            task  = null;
        }
    }

    protected final void startTask() {
        stop(); // a task still running from an earlier Ok
        // Uses account and filePath as they are now; typed field text reaches account only through
        // storeCredentials, so that must run first.
        task = new EndomondoUploader(account, this.filePath);
        task.execute(this);
    }
}
