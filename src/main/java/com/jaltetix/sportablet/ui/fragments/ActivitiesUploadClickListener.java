/*
 * Opens an upload dialog over the fragment's root view. It keeps the dialog on the fragment only
 * through a weak reference and attaches the fragment's shared dismiss listener before showing it.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.view.View;

import com.jaltetix.sportablet.ui.UploadDialog;

import java.lang.ref.WeakReference;

final class ActivitiesUploadClickListener implements View.OnClickListener {

    final ActivitiesFragment fragment;

    ActivitiesUploadClickListener(ActivitiesFragment parent) {
        fragment = parent;
    }

    public final void onClick(View view) {
        UploadDialog dialog = new UploadDialog(fragment.context,
                fragment.rootView);
        fragment.dialogRef = new WeakReference<>(dialog);
        dialog.setOnDismissListener(fragment.dismissListener);
        dialog.show();
    }
}
