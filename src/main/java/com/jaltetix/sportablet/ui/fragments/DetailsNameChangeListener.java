/*
 * Saves an edited activity title to the database. Nothing is written when there is no activity or
 * the name is unchanged.
 */
package com.jaltetix.sportablet.ui.fragments;

import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.ui.components.TextValidator;

final class DetailsNameChangeListener implements TextValidator {
    final DetailsFragment fragment;

    DetailsNameChangeListener(DetailsFragment parent) {
        fragment = parent;
    }

    @Override
    public final boolean validate(String newName) {
        if (fragment.activity != null
                && !newName.equals(fragment.activity.title)) {
            String oldName = fragment.activity.title;
            // The title is set before the write because updateDescription receives the whole
            // activity object.
            fragment.activity.title = newName;
            ActivityDatabase database = null;
            try {
                database = new ActivityDatabase(fragment.context);
                database.updateDescription(fragment.activity);
            } catch (Exception x) {
                // not saved: the old name stays, so the same name is tried again next time
                fragment.activity.title = oldName;
                fragment.showNotice();
            } finally {
                // Commit runs even after a failed update, but only if the database was opened.
                if (database != null)
                    database.commit();
            }
        }

        // Returns false on every path, including after a successful save.
        return false;
    }
}
