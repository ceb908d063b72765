/*
 * Runs first in the import chain: it fixes context.startTime at 0 and stores a device record with
 * that id. Every later lookup and store in this import then uses 0 as its key.
 */
package com.jaltetix.sportablet.e.fileimport;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.workout.DeviceInfo;

public final class FileImportStartTask extends ImportStep {
	public FileImportStartTask(TransferContext context) {
		super(context);
	}

	@Override
	public final void runStep() {
        context.startTime = 0;

        DeviceInfo comments = new DeviceInfo();
        comments.unitId = context.startTime;
        comments.productId = 100;
        comments.softwareVersion = 100;
        comments.setText("Sportablet File Import");
        context.database.storeDevice(comments);
        
        start();
	}
}
