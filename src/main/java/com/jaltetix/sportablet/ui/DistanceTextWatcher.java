/*
 * Text watcher on the distance-offset field: after every edit it calls syncDistance, which
 * reparses the field and updates the gear and the observable distance value.
 */
package com.jaltetix.sportablet.ui;

import android.text.Editable;

import com.jaltetix.log.SimpleTextWatcher;

final class DistanceTextWatcher extends SimpleTextWatcher {
	
	final GearDialog dialog;

	DistanceTextWatcher(GearDialog dialog) 
	{
		this.dialog = dialog;
	}
	
	@Override
	public void afterTextChanged(Editable s) {        
        dialog.syncDistance();
    }    
}
