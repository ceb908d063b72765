/*
 * Reloads the fragment's gear list whenever a popup that uses this listener is dismissed.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.widget.PopupWindow;

final class GearDismissListener implements PopupWindow.OnDismissListener {
    final GearFragment fragment;

    GearDismissListener(GearFragment parent) {
        fragment = parent;
    }

    public final void onDismiss() {
        fragment.loadGear();
    }
}
