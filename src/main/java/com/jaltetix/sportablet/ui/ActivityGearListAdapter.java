/*
 * Shows each gear selection as a checkbox row, labelled with its nickname and ticked when the gear
 * is included. Toggling a row goes through GearCheckedListener, which updates the selection and
 * calls applyGear to save it at once. Retired gear is shown disabled and cannot be toggled.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.GearDao;
import com.jaltetix.sportablet.ui.components.DatabaseErrorToast;
import com.jaltetix.sportablet.gear.GearSelection;

import java.util.ArrayList;

public final class ActivityGearListAdapter extends ArrayAdapter {
	private Context context;
	private ArrayList items;
	
	public ActivityGearListAdapter(Context context_, ArrayList gearList) {
    	super(context_, android.R.layout.activity_list_item, gearList);
    	context = context_;
    	items = gearList;
    }
    
    /**
     * Saves one selection through a fresh GearDao. On any exception it shows the database error
     * toast and rolls back, and the DAO is closed whenever it was created, whether or not the save
     * failed.
     */
    protected final void applyGear(GearSelection gear) {
		GearDao dao = null;
		try {
			dao = new GearDao(context);
			dao.saveGearSelection(gear);
		} catch (Exception ex) {
			DatabaseErrorToast.showDatabaseError(context);
			if (dao != null)
				dao.rollback();
		}
		if (dao != null)
			dao.close();
	}
	
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    	// A new row is inflated on every call; convertView is not reused here.
    	View view = inflater.inflate(R.layout.activitygear_list_row, null);

    	final GearSelection gear = (GearSelection)items.get(position);
    	if (gear != null) {
    		
	        CheckBox cb = (CheckBox) view.findViewById(R.id.include);
	        
	        if(cb != null) {
	        	cb.setText(gear.getNickname());
	        	cb.setChecked(gear.isIncluded());
	        	boolean isRetired = gear.isRetired();
	        	
	        	// Retired gear gets a disabled box and no listener, so its included flag can be
	        	// shown but not changed.
	        	if(isRetired) {
	        		cb.setEnabled(false);
	        	}
	        	else {
	        		cb.setOnCheckedChangeListener(new GearCheckedListener(this, gear));
	        	}
	        }
    	}

        return view;
    }
}
