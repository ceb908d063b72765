/*
 * Ok handler of the delete confirmation: it removes the workout from the activity database,
 * commits, tells the observer to refresh and then closes the dialog.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.workout.Workout;

import java.util.Observer;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final Workout activityRecord;
    private final Context context;
    private final Observer observer;

    DeleteConfirmListener(Observer observer_, Context context_, Workout workout_) {
        observer = observer_;  context = context_;  activityRecord = workout_;
    }

    @Override public final void onClick(DialogInterface dialog, int id) {
        ActivityDatabase db = null;
        try {
            db = new ActivityDatabase(context);
            db.deleteActivity(activityRecord);
        } catch (Exception ex) {
            // the dialog is closed even when the removal fails
        } finally {
            // Runs whether or not the delete threw: commit happens whenever the database was
            // opened, and the observer is always called with two nulls, even when opening failed.
            if(db != null) { db.commit(); }
            if(observer != null) { observer.update(null, null); }
        }
        dialog.cancel();
    }
}
