/*
 * Done handler: copies the text fields, purchase date, currency and retired flag into the dialog's
 * gear, then saves. Price, distance and time were already written by the sync methods. The dialog
 * closes only when saveGear reports success, so after a database failure the edits stay on screen.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

final class GearDoneClickListener implements View.OnClickListener {
	
	final GearDialog dialog;
	
	GearDoneClickListener(GearDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        String brand = dialog.brandField.getText().toString(); 
        String model = dialog.modelField.getText().toString();
        String nickname = dialog.nicknameField.getText().toString();
        String notes = dialog.notesField.getText().toString(); 
        long timestamp = dialog.dateField.getTimeMillis();
        boolean isRetired = dialog.retiredCheck.isChecked();        
        
        dialog.gear.setBrand(brand);
        dialog.gear.setModel(model);
        dialog.gear.setNickname(nickname);
        dialog.gear.setNotes(notes);
        dialog.gear.setPurchaseTimestamp(timestamp);
        dialog.gear.setCurrency((String)dialog.currencyValue.getValue());
        dialog.gear.setRetired(isRetired);
        
        if (dialog.saveGear()) 
        	dialog.dismiss();
    }
}
