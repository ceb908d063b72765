package com.jaltetix.sportablet.ui.fragments;

import android.view.View;

import com.jaltetix.sportablet.ui.SendTrackDialog;

import java.lang.ref.WeakReference;

final class ActivitiesActionPopupClickListener implements View.OnClickListener {
    final ActivitiesFragment fragment;

    ActivitiesActionPopupClickListener(ActivitiesFragment parent) {
        fragment = parent;
    }

    /**
     * Same pattern as the chart popup: weak reference to the dialog, and the shared dismiss
     * listener reloads on close.
     */
    public final void onClick(View view) {
        SendTrackDialog dialog = new SendTrackDialog(fragment.context,
                fragment.rootView);
        fragment.weakFragmentRef = new WeakReference<>(dialog);
        dialog.setOnDismissListener(fragment.dismissListener);
        dialog.show();
    }
}
