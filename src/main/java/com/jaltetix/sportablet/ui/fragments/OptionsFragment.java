/*
 * Settings screen built from the preferences XML inside a Holo Light themed layout. It keeps the
 * distance-unit entry's value and summary in line with the stored unit and hands later changes to
 * OptionsPreferenceChangeListener.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.AppPreferences;

public class OptionsFragment extends PreferenceFragment {
    @Override
    public void onAttach(Activity activity) {
        // The theme is set before super.onAttach so that views inflated afterwards pick it up.
        activity.setTheme(android.R.style.Theme_Holo_Light);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params declared on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.options_fragment, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        AppPreferences.applyDistanceUnit(getActivity());
    }

    /**
     * Builds the distance-unit summary; for example, "km" gives "Choose between km and miles
     * (currently: km)".
     */
    static String buildUnitSummary(CharSequence selectedUnit) {
        StringBuilder sb = new StringBuilder("Choose between km and miles (currently: ");
        sb.append(selectedUnit).append(')');
        return sb.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // metric or imperial?
        Activity activity = getActivity();
        String selectedUnit = AppPreferences.getDistanceUnit(activity);
        // Requires the preferences XML to declare a ListPreference keyed "distanceUnit"; otherwise
        // the cast or the calls below fail.
        ListPreference distanceUnitPreference = (ListPreference) findPreference("distanceUnit");
        distanceUnitPreference.setSummary(buildUnitSummary(selectedUnit));
        distanceUnitPreference.setValue(selectedUnit);
        distanceUnitPreference.setOnPreferenceChangeListener(
                new OptionsPreferenceChangeListener(this, distanceUnitPreference));
    }
}
