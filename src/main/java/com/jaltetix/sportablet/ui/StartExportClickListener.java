/*
 * Opens a new ShareDialog on each click, reading the activity's activityBar and data at click
 * time, so later changes to those fields are used.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.view.View;

final class StartExportClickListener implements View.OnClickListener {
    private final Context context;
    final SingleActivity activity;

    StartExportClickListener(SingleActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override public void onClick(View view) {
        new ShareDialog(context, activity.activityBar, activity.data).show();
    }
}
