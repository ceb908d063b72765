/*
 * Ok click handler that announces the upload start and saves the typed email and password under
 * the sporttracks.com account. It then starts the owner's upload workflow.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;
import android.widget.Toast;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.database.CredentialDao;

final class SportTracksOkListener implements View.OnClickListener {
	final SportTracksShareComponent owner;

	SportTracksOkListener(SportTracksShareComponent owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (owner.listener != null)
			owner.listener.onUploadStarted();
		CredentialDao dao = null;
		try {
			dao = new CredentialDao(owner.context);
			owner.credentials.accountName = "sporttracks.com";
			owner.credentials.email = owner.uidField.getText().toString();
			owner.credentials.password = owner.pwdField.getText().toString();
			dao.saveCredentials(owner.credentials);
		} catch (Exception exc) {
			AppLog.error("st:storeindb");
			AppLog.logStackTrace(exc.getStackTrace());
			Toast.makeText(owner.context, "database error", Toast.LENGTH_LONG)
				.show();
		} finally {
			// Closes the DAO whether the save succeeded or threw.
			if (dao != null)
				dao.close();
		}
		// Runs even after a database error, using the credentials object as just filled from the
		// fields.
		owner.startWorkflow();
	}
}
