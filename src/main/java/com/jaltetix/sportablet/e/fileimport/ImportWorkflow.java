/*
 * Runs a file import as a fixed chain of steps over one shared ImportState: start task, folder
 * listing, FIT import, then TCX import. execute drives the chain in a loop, calling runStep on the
 * current step until it reports done and then moving to its successor. The loop ends when the
 * chain ends or the listener cancels. All database work shares one ActivityDatabase opened in
 * execute, which is rolled back on cancel or exception and committed otherwise.
 */
package com.jaltetix.sportablet.e.fileimport;

import android.content.Context;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.transfer.Downloader;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.transfer.TransferState;
import com.jaltetix.sportablet.usb.UsbDeviceInfo;

public final class ImportWorkflow implements Downloader {
	private ImportState state;
	private ImportStep currentStep;
	private TransferListener progress;
	private boolean done;
	private TransferState firstStep;
	
	public ImportWorkflow(Context context) {
		state = new ImportState();
		state.context = context;
		
		firstStep = new FileImportStartTask(state);
		
		// This local shadows the currentStep field and only serves to link the steps in order.
		TransferState currentStep = firstStep;
		
		TransferState nextStep = new ActivityListStep(state);
		currentStep.setNext(nextStep);
		currentStep = nextStep;
		
		nextStep = new FitImportTask (state);
		currentStep.setNext(nextStep);
		currentStep = nextStep;

		nextStep = new TcxImportTask (state);
		currentStep.setNext(nextStep);
	}

	private final void setStep(TransferState newStep) {
		currentStep = (ImportStep) newStep;
		// The listener is attached as each step becomes current; a null step marks the end of the
		// chain.
		if (currentStep != null)
			currentStep.setListener(progress);
	}
	
	@Override
	public final void setUsbDevice(UsbDeviceInfo deviceInfo) {
		// do nothing
	}

	@Override
	public final void cancel() {
		// do nothing
	}

	@Override
	public final int getProgressCount() {
		return state.count;
	}
	
	@Override
	public final Boolean execute (TransferListener progress) {
		this.progress = progress;
		setStep (firstStep);
		done = false;

        try {
            state.database = new ActivityDatabase(state.context);

            while (!done && !this.progress.isCancelled()) {
            	currentStep.runStep();
            	if (currentStep.isDone())
            		setStep(currentStep.getNext());
            	done = (currentStep == null); 
            }

            if (this.progress.isCancelled()) {
            	state.database.rollback();
            	AppLog.debug("workflow cancelled from caller");
            	return false;
            }

            // Commit comes before the aborted check, so rows stored before an abort are kept even
            // though failure is reported.
            state.database.commit();
            AppLog.debug("workflow completed");

            if (state.aborted) {
            	this.progress.onFailure("file transfer failed");
            	return false;
            }

        } catch (Exception e) {
            if (state.database != null)
            	state.database.rollback();
            progress.onFailure("file transfer aborted");
            AppLog.error(e.toString());
            AppLog.logStackTrace(e.getStackTrace());
            return false;
        }

        return true;
	}
}
