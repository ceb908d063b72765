/*
 * Reloads the owning fragment's activity list whenever a popup that uses this listener is
 * dismissed.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.widget.PopupWindow;

final class ActivitiesDismissListener implements PopupWindow.OnDismissListener {
    final ActivitiesFragment fragment;

    ActivitiesDismissListener(ActivitiesFragment parent) {
        fragment = parent;
    }

    public final void onDismiss() {
        fragment.loadActivities();
    }
}
