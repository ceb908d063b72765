/*
 * Opens the gear popup for a new item, pre-filled with the saved "currency" preference or, if none
 * is saved, the first code from Currencies.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.preference.PreferenceManager;
import android.view.View;

import com.jaltetix.sportablet.gear.GearDetailsImpl;

import currency.Currencies;

final class GearAddClickListener implements View.OnClickListener {
    final GearFragment fragment;

    GearAddClickListener(GearFragment parent) {
        fragment = parent;
    }

    public final void onClick(View view) {
        String defaultCurrency = PreferenceManager
                .getDefaultSharedPreferences(fragment.context).getString(
                        "currency", Currencies.getCodes()[0]);

        // The same popup edits existing gear. Here it receives a new item that has not been saved.
        GearDetailsImpl details = new GearDetailsImpl(defaultCurrency);
        GearFragment.showGearPopup(fragment, details);
    }
}
