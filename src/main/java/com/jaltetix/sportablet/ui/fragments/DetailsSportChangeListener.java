/*
 * Stores a newly picked sport for the shown activity and rebuilds its reports. Nothing happens
 * when there is no activity or the sport is unchanged.
 */
package com.jaltetix.sportablet.ui.fragments;

import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.ui.components.SportSelectedListener;

final class DetailsSportChangeListener implements SportSelectedListener {
    final DetailsFragment fragment;

    DetailsSportChangeListener(DetailsFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onSportSelected(int newSport) {
        if (fragment.activity != null
                && fragment.activity.getSport() != newSport) {
            // The sport changes in memory first and is not rolled back if the save fails, so the
            // reports are rebuilt with it either way.
            fragment.activity.setSport(newSport);
            ActivityDatabase database = null;
            try {
                database = new ActivityDatabase(fragment.context);
                database.updateActivityType(fragment.activity);
            } catch (Exception x) {
                fragment.showNotice();
            } finally {
                if (database != null)
                    database.commit();
            }

            fragment.populateReports();
        }
    }
}
