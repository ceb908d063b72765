/*
 * Updates the distance-unit summary to the newly chosen value and returns true, so the preference
 * then stores that value.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.preference.ListPreference;
import android.preference.Preference;

final class OptionsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final OptionsFragment fragment;
    private final ListPreference preference;

    OptionsPreferenceChangeListener(OptionsFragment parent,
                                    ListPreference originalPreference) {
        fragment = parent;
        preference = originalPreference;
    }

    public boolean onPreferenceChange(Preference preference, Object value) {
        // Uses the stored ListPreference, which the parameter of the same name shadows, and casts
        // the new value to String.
        this.preference.setSummary(OptionsFragment.buildUnitSummary((String) value));
        return true;
    }
}
