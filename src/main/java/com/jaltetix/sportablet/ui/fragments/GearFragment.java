/*
 * Lists the stored gear and switches between the list and an empty-state view. loadGear runs on
 * every onResume: it reads the gear from GearDao, including retired items when showRetired is set,
 * and restores the scroll position kept under the gear keys of MemoryStore. showRetired comes from
 * the "showRetiredGear" shared preference and drives the check box. Opening a gear dialog saves
 * the scroll position first.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.GearDao;
import com.jaltetix.sportablet.database.MemoryStore;
import com.jaltetix.sportablet.gear.GearDetailsImpl;
import com.jaltetix.sportablet.gear.GearSummaryImpl;
import com.jaltetix.sportablet.ui.GearSummaryListAdapter;
import com.jaltetix.sportablet.ui.GearDialog;

import java.util.ArrayList;

public class GearFragment extends BaseFragment {

    private LinearLayout gearContainer;
    private LinearLayout noGearView;
    private ListView gearListView;

    /**
     * Read from shared preferences in onCreateView and passed to loadAllGears on each load.
     */
    boolean showRetired;
    View rootView;

    PopupWindow.OnDismissListener dismissListener = new GearDismissListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new GearItemClickListener(this);

    /**
     * Saves the scroll position before showing the dialog, so the stored value matches what was on
     * screen when loadGear next restores it.
     */
    static void showGearPopup(GearFragment fragment, GearDetailsImpl gear) {
        fragment.saveListPosition();
        GearDialog popup = new GearDialog(fragment.context, fragment.rootView, gear);
        popup.setOnDismissListener(fragment.dismissListener);
        popup.showGearDialog();
    }

    /**
     * Stores the first visible row and its pixel offset; for example, row 5 scrolled up by 20 px
     * is stored as 5 and -20. An empty list has no child, and the offset falls back to 0.
     */
    final void saveListPosition() {
        Integer top = gearListView.getFirstVisiblePosition();
        View child = gearListView.getChildAt(0);
        Integer ofs = child == null ? 0 : child.getTop();
        MemoryStore.put("Main", "gearListTop", top);
        MemoryStore.put("Main", "gearListTopOfs", ofs);
    }

    /**
     * An exception from opening or loading leaves gearList null and shows the database notice,
     * which then selects the empty view. The DAO is closed in finally whenever its constructor
     * succeeded.
     */
    final void loadGear() {
        ArrayList gearList = null;
        GearDao gearDao = null;
        try {
            gearDao = new GearDao(context);
            gearList = gearDao.loadAllGears(showRetired, GearSummaryImpl.class);
        } catch (Exception e) {
            showNotice();
        } finally {
            if (gearDao != null) {
                gearDao.close();
            }
        }
        if (gearList == null || gearList.isEmpty()) {
            gearContainer.setVisibility(View.GONE);
            noGearView.setVisibility(View.VISIBLE);
        } else {
            GearSummaryListAdapter gearAdapter = new GearSummaryListAdapter(context, gearList);
            gearListView.setAdapter(gearAdapter);
            Integer savedTop = (Integer) MemoryStore.getValue("Main", "gearListTop");
            Integer savedTopOfs = (Integer) MemoryStore.getValue("Main", "gearListTopOfs");
            if (savedTop != null) {
                gearListView.setSelectionFromTop(savedTop, savedTopOfs);
            }
            gearContainer.setVisibility(View.VISIBLE);
            noGearView.setVisibility(View.GONE);
            gearListView.setOnItemClickListener(itemClickListener);
            gearListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The theme is set on the activity before super.onAttach.
        activity.setTheme(android.R.style.Theme_Holo_Light);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.gear_list_fragment, container, false);
        gearContainer = (LinearLayout) rootView.findViewById(R.id.gearContainer);
        noGearView = (LinearLayout) rootView.findViewById(R.id.noGear);
        gearListView = (ListView) rootView.findViewById(R.id.gearListView);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the preference has never been stored.
        showRetired = sharedPrefs.getBoolean("showRetiredGear", false);
        // Init components and buttons
        Button addGear = (Button) rootView.findViewById(R.id.addGear);
        addGear.setOnClickListener(new GearAddClickListener(this));
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.showRetired);
        // The saved state is applied before the listener is attached, so it does not trigger
        // GearRetiredCheckListener.
        checkBox.setChecked(showRetired);
        checkBox.setOnCheckedChangeListener(new GearRetiredCheckListener(this));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
    }

    @Override
    public void onResume() {
        // Reloads from the database on every resume, before super.onResume runs.
        loadGear();
        super.onResume();
    }
}
