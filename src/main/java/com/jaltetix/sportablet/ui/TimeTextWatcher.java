/*
 * Text watcher on the time-offset field: after every edit it calls syncTime, which parses hours
 * and updates the gear's offset in seconds and the observable time value.
 */
package com.jaltetix.sportablet.ui;

import android.text.Editable;

import com.jaltetix.log.SimpleTextWatcher;

final class TimeTextWatcher extends SimpleTextWatcher {
	
	final GearDialog dialog;

	TimeTextWatcher(GearDialog dialog) 
	{
		this.dialog = dialog;
	}
	
	@Override
	public void afterTextChanged(Editable s) {        
        dialog.syncTime();
    }    
}
