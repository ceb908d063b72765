package com.jaltetix.sportablet.ui.fragments;

import android.view.View;

import com.jaltetix.sportablet.ui.SendTrackDialog;

import java.lang.ref.WeakReference;

final class ActivitiesSendTrackClickListener implements View.OnClickListener {
    final ActivitiesFragment fragment;

    ActivitiesSendTrackClickListener(ActivitiesFragment parent) {
        fragment = parent;
    }

    /**
     * Same pattern as the upload popup: weak reference to the dialog, and the shared dismiss
     * listener reloads on close.
     */
    public final void onClick(View view) {
        SendTrackDialog dialog = new SendTrackDialog(fragment.context,
                fragment.rootView);
        fragment.dialogRef = new WeakReference<>(dialog);
        dialog.setOnDismissListener(fragment.dismissListener);
        dialog.show();
    }
}
