/*
 * Handles taps on the activity list. The Workout in each row either opens a SingleActivity screen,
 * identified by its id and data type, or leads to the purchase dialog instead.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jaltetix.sportablet.workout.Workout;
import com.jaltetix.sportablet.ui.SingleActivity;

final class ActivitiesItemClickListener implements AdapterView.OnItemClickListener {
    final ActivitiesFragment fragment;

    ActivitiesItemClickListener(ActivitiesFragment parent) {
        fragment = parent;
    }

    /**
     * A locked row, outside the free group, opens the purchase dialog instead of the activity.
     */
    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        Workout workout = (Workout) parent.getItemAtPosition(position);
        // The adapter decides whether the row is locked from the workout's elapsedMillis, not from
        // its position in the list.
        if (fragment.adapter.isOtherGroup(workout.elapsedMillis))
            ActivitiesFragment.showPurchaseDialog(fragment);
        else {
            // The screen is started from the fragment's context, and the extra keys below are the
            // only data passed to it.
            Intent intent = new Intent(fragment.context, SingleActivity.class);
            intent.putExtra("id", workout.id);
            intent.putExtra("dataType", workout.dataType);
            fragment.context.startActivity(intent);
        }
    }
}
