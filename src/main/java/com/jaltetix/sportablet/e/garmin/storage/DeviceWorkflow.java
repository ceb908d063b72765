package com.jaltetix.sportablet.e.garmin.storage;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.transfer.TransferState;

/**
 * A transfer step driven by repeated runStep calls until done.
 */
public abstract class DeviceWorkflow extends TransferState {
	protected DeviceSettings settings;

	public DeviceWorkflow(TransferContext settings) {
		super(settings);
		// The context must be a DeviceSettings or construction fails with a cast error.
		this.settings = (DeviceSettings) settings;
	}
	
	public abstract void runStep();
}
