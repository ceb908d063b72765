/*
 * Loads the full details of a tapped gear row by its id and opens them in the gear popup. If
 * loading fails, the fragment's notice is shown instead.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.jaltetix.sportablet.database.GearDao;
import com.jaltetix.sportablet.gear.GearDetailsImpl;
import com.jaltetix.sportablet.gear.GearSummaryImpl;

final class GearItemClickListener implements AdapterView.OnItemClickListener {
    final GearFragment fragment;

    GearItemClickListener(GearFragment parent) {
        fragment = parent;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        GearSummaryImpl summary = (GearSummaryImpl) parent.getItemAtPosition(position);
        GearDao dao = null;
        GearDetailsImpl details = null;
        try {
            dao = new GearDao(fragment.context);
            details = (GearDetailsImpl) dao.loadGear(summary.getId(),
                    GearDetailsImpl.class);
        }
        catch (Exception x) {
            fragment.showNotice();
        }

        // Closed outside the try, so the DAO is released after both success and failure, as long
        // as it was created.
        if (dao != null)
            dao.close();

        // Details stay null after any exception, so no popup opens then.
        if (details != null)
            GearFragment.showGearPopup(fragment, details);
    }
}
