/*
 * Receives the SessionAnalyzer of an activity the user has chosen.
 */
package com.jaltetix.sportablet.ui.fragments;

import com.jaltetix.sportablet.workout.SessionAnalyzer;

public interface ActivitySelectionCallback {
    public void onActivitySelected(SessionAnalyzer sa);
}
