/*
 * Base for the screen fragments. It stores the host activity as context in onCreate, so context is
 * null before that, and applies the saved distance unit at the same point. showNotice shows the
 * shared database-error toast using that context.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.ui.components.DatabaseErrorToast;

public class BaseFragment extends Fragment {
    protected Context context;

    protected final void showNotice() {
        DatabaseErrorToast.showDatabaseError(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        AppPreferences.applyDistanceUnit(context);
    }
}
