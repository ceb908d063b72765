/*
 * Checkbox listener for one gear row: it stores the new checked state in the selection and has the
 * adapter save it immediately, one database write per toggle.
 */
package com.jaltetix.sportablet.ui;

import android.widget.CompoundButton;

import com.jaltetix.sportablet.gear.GearSelection;

final class GearCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final ActivityGearListAdapter adapter;
    private final GearSelection gear;

    GearCheckedListener(ActivityGearListAdapter adapter_, GearSelection gear_) {
        adapter = adapter_;
        gear = gear_;
    }

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		gear.setIncluded(isChecked);
        adapter.applyGear(gear);
	}

}
