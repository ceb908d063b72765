/*
 * Hosts a LocalActivityManager inside a fragment and forwards each fragment lifecycle callback to
 * it, so embedded activities are created, paused, resumed, stopped and destroyed along with the
 * fragment. The manager's state is saved in the fragment's bundle and handed back on recreation.
 * Subclasses reach the manager through getActivityManager, which returns null before onCreate.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.app.LocalActivityManager;
import android.os.Bundle;

public class LocalActivityFragment extends BaseFragment {
    private LocalActivityManager activityManager;

    protected final LocalActivityManager getActivityManager() {
        return activityManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = null;
        if (savedInstanceState != null) {
            // Null on a first start, in which case dispatchCreate receives no saved state.
            bundle = savedInstanceState.getBundle("localActivityManagerState");
        }
        // The second argument puts the manager in single-activity mode.
        activityManager = new LocalActivityManager(getActivity(), true);
        activityManager.dispatchCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinishing tells the embedded activities whether the host is going away for good.
        activityManager.dispatchDestroy(getActivity().isFinishing());
    }

    @Override
    public void onPause() {
        super.onPause();
        activityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = activityManager.saveInstanceState();
        outState.putBundle("localActivityManagerState", bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        activityManager.dispatchStop();
    }
}
