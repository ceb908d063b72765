/*
 * Toggles whether retired gear is listed. It stores the choice on the fragment and in the default
 * shared preferences under "showRetiredGear", then reloads the gear.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

final class GearRetiredCheckListener implements CompoundButton.OnCheckedChangeListener {
    final GearFragment fragment;

    GearRetiredCheckListener(GearFragment parent) {
        fragment = parent;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        fragment.showRetired = isChecked;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(fragment.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showRetiredGear", fragment.showRetired);
        // commit writes synchronously, so the value is saved before the list reloads.
        editor.commit();

        fragment.loadGear();
    }
}
