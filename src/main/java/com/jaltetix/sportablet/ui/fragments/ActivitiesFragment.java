/*
 * Loads the stored activities into a list and switches between the list and an empty-state view.
 * loadActivities builds the adapters, restores the scroll position that onPause saved under the
 * "Main" keys of MemoryStore, and attaches the click listeners. It runs on every onResume while
 * dialogRef holds nothing, and again on each Observer update. The listener objects and the button
 * handlers receive this fragment, and the popup dialog is opened through showPurchaseDialog.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.database.MemoryStore;
import com.jaltetix.sportablet.prefs.LastGroupFilter;
import com.jaltetix.sportablet.ui.ActivityListAdapter;
import com.jaltetix.sportablet.ui.PurchaseDialog;
import com.jaltetix.sportablet.ui.components.DeleteActivityComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ActivitiesFragment extends BaseFragment implements Observer {
    private LinearLayout activitiesContainer;
    private LinearLayout noActivitiesView;
    private ListView activityListView;
    View rootView;

    /**
     * Both dismiss listeners and both item listeners are built once per fragment. loadActivities
     * re-attaches the same item-listener instances after each reload.
     */
    PopupWindow.OnDismissListener dismissListener = new ActivitiesResetDismissListener(this);
    PopupWindow.OnDismissListener popupDismissListener = new ActivitiesDismissListener(this);
    private AdapterView.OnItemLongClickListener longClickListener = new ActivitiesItemLongClickListener(this);
    private AdapterView.OnItemClickListener clickListener = new ActivitiesItemClickListener(this);
    /**
     * Starts out empty, so the first onResume always reloads the list.
     */
    WeakReference dialogRef = new WeakReference(null);
    /**
     * Rebuilt from the freshly loaded list on each non-empty load, and handed to
     * ActivityListAdapter together with that list.
     */
    LastGroupFilter adapter;

    /**
     * Loads the list first and updates the views afterwards. Any exception while opening, cleaning
     * or listing leaves activities null and shows the database notice, which then selects the
     * empty view. commit runs in finally, even after a failure, but only if the constructor
     * succeeded.
     */
    final void loadActivities() {
        ArrayList activities = null;
        ActivityDatabase db = null;
        try {
            db = new ActivityDatabase(context);
            // The pending command is cleared right after removeOrphans, so the cleanup and its
            // toast happen once per stored command rather than on every reload.
            if (AppPreferences.getCommand(context).equals("fdb")) {
                db.removeOrphans();
                AppPreferences.clearCommand(context);
                Toast toast = Toast.makeText(context, "deleted activities have been forgotten", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            activities = db.listActivities();
        } catch (Exception e) {
            showNotice();
        } finally {
            if (db != null) {
                db.commit();
            }
        }
        // A null list (load failed) and an empty list are treated alike: the container is hidden
        // and the no-activities view is shown.
        if (activities == null || activities.isEmpty()) {
            activitiesContainer.setVisibility(View.GONE);
            noActivitiesView.setVisibility(View.VISIBLE);
        } else {
            adapter = new LastGroupFilter(context, activities);
            ActivityListAdapter listAdapter = new ActivityListAdapter(context, activities, adapter);
            activityListView.setAdapter(listAdapter);
            // Both keys are written together in onPause, so savedTopOfs is set whenever savedTop
            // is. On the first load nothing is stored, and the list opens at the top.
            Integer savedTop = (Integer) MemoryStore.getValue("Main", "activityListTop");
            Integer savedTopOfs = (Integer) MemoryStore.getValue("Main", "activityListTopOfs");
            if (savedTop != null) {
                activityListView.setSelectionFromTop(savedTop, savedTopOfs);
            }
            activitiesContainer.setVisibility(View.VISIBLE);
            noActivitiesView.setVisibility(View.GONE);
            activityListView.setOnItemClickListener(clickListener);
            activityListView.setOnItemLongClickListener(longClickListener);
            // The list takes focus before its child rows do, so item clicks reach the list's
            // listeners.
            activityListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    /**
     * Static helper that anchors a PurchaseDialog on this fragment's root view and installs
     * popupDismissListener before the popup is shown.
     */
    static void showPurchaseDialog(ActivitiesFragment fragment) {
        PurchaseDialog dialog = new PurchaseDialog(fragment.getActivity(), fragment.rootView);
        dialog.setOnDismissListener(fragment.popupDismissListener);
        dialog.showPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.activity_list_fragment, container, false);
        activitiesContainer = (LinearLayout) rootView.findViewById(R.id.activitiesContainer);
        noActivitiesView = (LinearLayout) rootView.findViewById(R.id.noActivities);
        activityListView = (ListView) rootView.findViewById(R.id.activityListView);
        // Init components and buttons
        DeleteActivityComponent deleteComponent = (DeleteActivityComponent) rootView.findViewById(R.id.delete);
        deleteComponent.setListener(this);
        Button upload = (Button) rootView.findViewById(R.id.upload);
        upload.setOnClickListener(new ActivitiesUploadClickListener(this));
        Button send = (Button) rootView.findViewById(R.id.sendTrack);
        send.setOnClickListener(new ActivitiesSendTrackClickListener(this));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves both the first visible row and its pixel offset. For example, row 12 scrolled up
        // by 40 px is stored as 12 and -40, and setSelectionFromTop(12, -40) later puts it back
        // exactly.
        Integer top = activityListView.getFirstVisiblePosition();
        View child = activityListView.getChildAt(0);
        // getChildAt(0) is null when the list has no rows on screen, such as in the empty state,
        // and the offset then falls back to 0.
        Integer ofs = child == null ? 0 : child.getTop();
        MemoryStore.put("Main", "activityListTop", top);
        MemoryStore.put("Main", "activityListTopOfs", ofs);
    }

    @Override
    public void onResume() {
        // Reloads only while dialogRef is empty. Otherwise the list is left as it was and a
        // warning is logged.
        if (dialogRef.get() == null) {
            loadActivities();
        } else {
            AppLog.warn("resumed, db not updated");
        }
        // The list is reloaded before super.onResume runs.
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Every notification triggers a full reload; both the observable and the argument are
        // ignored.
        loadActivities();
    }
}
