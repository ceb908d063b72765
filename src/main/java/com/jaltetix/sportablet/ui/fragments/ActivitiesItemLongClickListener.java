/*
 * On a long press, starts a drag of an activity row. The Workout travels as the drag's local
 * state, so a drop target reads it directly and not from the clip text.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.content.ClipData;
import android.view.View;
import android.widget.AdapterView;

import com.jaltetix.sportablet.workout.Workout;
import com.jaltetix.sportablet.ui.ActivityDragShadowBuilder;

final class ActivitiesItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ActivitiesFragment fragment;

    ActivitiesItemLongClickListener(ActivitiesFragment parent) {
        fragment = parent;
    }

    public final boolean onItemLongClick(AdapterView parent, View view, int position, long rowId) {
        Workout workout = (Workout) parent.getItemAtPosition(position);
        View.DragShadowBuilder builder = new ActivityDragShadowBuilder(parent);
        ClipData data = ClipData.newPlainText("activity", "");
        parent.startDrag(data, builder, workout, 0);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
