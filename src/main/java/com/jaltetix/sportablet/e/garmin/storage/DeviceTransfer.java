/*
 * Drives a mass-storage import as a chain of DeviceWorkflow steps sharing one DeviceSettings.
 * execute starts with the GarminPathFinder and calls runStep until the current step reports done,
 * then moves to its next step. When the first step finishes, a reader chosen by the format it
 * found is attached as its next step. The database commits on normal completion and rolls back on
 * cancellation or any exception.
 */
package com.jaltetix.sportablet.e.garmin.storage;

import android.content.Context;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.transfer.Downloader;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.transfer.TransferState;
import com.jaltetix.sportablet.e.d.fit.FitActivityReader;
import com.jaltetix.sportablet.e.gpxtask.GpxImportTask;
import com.jaltetix.sportablet.tcx.loader.TcxFileLoader;
import com.jaltetix.sportablet.usb.UsbDeviceInfo;

public final class DeviceTransfer implements Downloader {
	private DeviceSettings settings = new DeviceSettings();
	private TransferState transferTask;
	private DeviceWorkflow device;
	private TransferListener task;
	private boolean finished;

	public DeviceTransfer(Context context) {
		settings.context = context;

		transferTask = new GarminPathFinder(settings);
	}

	private final void setDevice(TransferState state) {
		// Every step in the chain must be a DeviceWorkflow or this cast throws; a null step ends
		// execute's loop.
		device = (DeviceWorkflow) state;
		if(device != null)
			device.setListener(task);
	}
	
	@Override
	public final int getProgressCount() {
		return settings.count;
	}
	 
	@Override
	public final Boolean execute(TransferListener listener) {
		task = listener;
		setDevice(transferTask);
		finished = false;
		boolean created = false;

		try {
			settings.database = new ActivityDatabase(settings.context);
			
			while(!finished && !task.isCancelled()) {
	
				device.runStep();
				if(device.isDone()) {
					// Only the first completed step, the path finder, gets a reader attached;
					// created stops this from happening again for later steps.
					if(!created) {
						// the reader depends on the format found in the device file
						ActivityReader worker = null;
						// FIT and TCX pick their own readers; any other format gets the GPX
						// importer.
						if(settings.format.equals("FIT")) { 
							worker = new FitActivityReader(settings);
						} else if(settings.format.equals("TCX")) {
							worker = new TcxFileLoader(settings);
						} else {
							worker = new GpxImportTask(settings);
						}
						transferTask.setNext(worker);
						created = true;
					}
					setDevice(device.getNext());
				}
				finished = (device == null);
				
			}
			
			if(task.isCancelled()) {
				settings.database.rollback();
				AppLog.debug("workflow cancelled from caller");
				return false;
			} else {
				settings.database.commit();
				AppLog.debug("workflow completed");
			}
		} catch(Exception e) {
			if(settings.database != null)
				settings.database.rollback();
			task.onFailure("file transfer aborted");
			AppLog.error(e.toString());
			AppLog.logStackTrace(e.getStackTrace());
			return false;
		}
		return true;
	}

	@Override
	public final void setUsbDevice(UsbDeviceInfo deviceInfo) {
		// do nothing
	}

	@Override
	public final void cancel() {
		// do nothing
	}
}
