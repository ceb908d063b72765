/*
 * Shows a confirmation dialog naming the workout by its date and time. Ok hands it to
 * DeleteConfirmListener, which deletes it and notifies the observer; Cancel does nothing beyond
 * closing the dialog.
 */
package com.jaltetix.sportablet.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.jaltetix.sportablet.workout.Workout;
import com.jaltetix.sportablet.workout.WorkoutFormatter;

import java.util.Observer;

public final class ConfirmDeleteDialog {

    public static void showDeleteConfirm(Context context, Workout workout, Observer observer) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle("confirmation required");

        final WorkoutFormatter fmt = new WorkoutFormatter(workout);

        String msg = "the activity:\r\n "
                + fmt.getDateText()
                + " "
                + fmt.getTimeText()
                + "\r\n"
                + "will be removed permanently";

        // setCancelable(false) stops the back key and outside taps from closing it, so the user
        // has to pick one of the two buttons.
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("Ok", new DeleteConfirmListener(observer, context, workout))
                .setNegativeButton("Cancel", new EmptyClickListener());

        AlertDialog alert = builder.create();
        alert.show();
    }
}
