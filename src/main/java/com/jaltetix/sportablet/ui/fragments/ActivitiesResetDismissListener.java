/*
 * When the popup closes, clears the fragment's dialog reference and zeroes the saved list position
 * and offset under "Main", so the list reloads scrolled to the top.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.widget.PopupWindow;

import com.jaltetix.sportablet.database.MemoryStore;

final class ActivitiesResetDismissListener implements PopupWindow.OnDismissListener {
    final ActivitiesFragment fragment;

    ActivitiesResetDismissListener(ActivitiesFragment parent) {
        fragment = parent;
    }

    public final void onDismiss() {
        fragment.dialogRef.clear();
        MemoryStore.put("Main", "activityListTop", 0);
        MemoryStore.put("Main", "activityListTopOfs", 0);
        fragment.loadActivities();
    }
}
