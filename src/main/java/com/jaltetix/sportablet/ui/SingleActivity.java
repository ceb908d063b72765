/*
 * Tab screen for one stored activity. setUpContent clears the memory cache for the
 * "SingleActivity" prefix, loads the activity named by the intent's "id" and "dataType" into a
 * SessionAnalyzer, and wires the export button. Each fragment shown afterwards that implements
 * ActivitySelectionCallback is handed that analyzer.
 */
package com.jaltetix.sportablet.ui;

import android.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.database.MemoryStore;
import com.jaltetix.sportablet.ui.components.DatabaseErrorToast;
import com.jaltetix.sportablet.ui.fragments.ActivitySelectionCallback;
import com.jaltetix.sportablet.workout.SessionAnalyzer;

public class SingleActivity extends TabbedActivity
{
    SessionAnalyzer data;

	@Override
	protected final void onFragmentShown(Fragment fragment)
	{
        // Fragments without the callback interface are shown without receiving the data.
        if (fragment instanceof ActivitySelectionCallback) {
        	((ActivitySelectionCallback)fragment).onActivitySelected(this.data);
        }
	}
	
	View activityBar;
	
	@Override
	protected final boolean setUpContent()
	{
		setContentView(R.layout.single_activity);
		this.activityBar = findViewById(R.id.activityBar);
		
		// Clean up all memory cached for this activity
		MemoryStore.clearPrefix("SingleActivity");
		
		// Load the selected activity data
		ActivityDatabase db = null;
		
		try {
			// Both extras default to -1 when absent and go to loadActivity unchecked.
			final int activityId = getIntent().getIntExtra("id", -1);
			int dataType = getIntent().getIntExtra("dataType", -1);
			AppLog.debug("data type: " + dataType);
							
        	db = new ActivityDatabase(this);
        	data = db.loadActivity(activityId, dataType);
        } catch (Exception e) {
        	DatabaseErrorToast.showDatabaseError(this);
        	AppLog.error("database error: " + e.toString());
        	
        	// A failed load shows a toast and returns false, so the export button is not wired.
        	return false;
        } finally {
        	// Runs after both success and failure, once the database object has been created.
        	if (db != null) db.commit();
        }
        
        // Configure the export dialog button
        final Button exportActivity = (Button) findViewById(R.id.share);
        exportActivity.setOnClickListener(new StartExportClickListener(this, this));
        
    	return true;
	}
}
