package com.jaltetix.sportablet.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.upload.ServiceUrls;

public class SportabletActivity extends TabbedActivity
{
	@Override
	protected final boolean setUpContent()
	{
		// Initialize the log debug level
		AppLog.initDebugFlag(this);
		// Web services at the base URL the settings may give
		ServiceUrls.load(this);

		// Do we need to display the EULA?
		if (!getPreferences(MODE_PRIVATE).getBoolean("eulaAccepted", false))
		{
		    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.eula_dialog, (ViewGroup) findViewById(R.id.eula_layout_root));
			
			// Setup the dialog
			final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Panel);
			builder.setView(layout);
			// Not cancelable, so the user must choose accept or exit.
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new EulaAcceptListener(this));
			builder.setNegativeButton("Cancel", new ExitClickListener(this));

			// Show the dialog
			final AlertDialog alert = builder.create();
			alert.show();
		}

		// Make sure the Unit type is stored
		AppPreferences.applyDistanceUnit(this);

		// Initialize the tabbed view
		setContentView(R.layout.main);
		return true;
	}
}
