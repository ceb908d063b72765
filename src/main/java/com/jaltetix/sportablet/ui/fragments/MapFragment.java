/*
 * Hosts the map activity in a single TabHost tab, run by the manager inherited from
 * LocalActivityFragment. The selected session is kept in a field and forwarded to the static
 * instance of MapInFragmentActivity whenever that instance is set. onCreateView forwards the
 * session again after adding the tab.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.ui.MapInFragmentActivity;
import com.jaltetix.sportablet.workout.SessionAnalyzer;

@SuppressWarnings("UnusedDeclaration")
public class MapFragment extends LocalActivityFragment implements ActivitySelectionCallback {

    private SessionAnalyzer activity;

    /**
     * When the static instance is null, the session stays only in the field until a later push.
     */
    private void pushActivityToMap() {
        ActivitySelectionCallback mapRef = MapInFragmentActivity.instance;
        if (mapRef != null) {
            mapRef.onActivitySelected(activity);
        }
    }

    @Override
    public final void onActivitySelected(SessionAnalyzer activity) {
        this.activity = activity;
        pushActivityToMap();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = inflater.inflate(R.layout.map_host_fragment, container, false);
        TabHost tabs = (TabHost) mapView.findViewById(android.R.id.tabhost);
        // Setup with the activity manager is required before a tab whose content is an Intent can
        // be added.
        tabs.setup(this.getActivityManager());
        tabs.addTab(tabs.newTabSpec("map")
                .setIndicator("map")
                .setContent(new Intent(this.getActivity(), MapInFragmentActivity.class)));
        // Forwards a session that was selected before the view existed.
        pushActivityToMap();
        return mapView;
    }
}
