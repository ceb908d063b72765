/*
 * Runs one ANT transfer as a blocking poll loop and implements ProgressSink for progress and
 * status callbacks. execute resets the shared TransferData, opens an AntSlave session over it and
 * calls tick until stopped or finished is set or the listener cancels; showMessage sets stopped
 * and failed and closes the session. The outcome picks commit or rollback on the ActivityDatabase,
 * and each return of execute is preceded by cancel, which closes the session.
 */
package com.jaltetix.sportablet.e.ant.transfer;

import android.content.Context;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.database.Activation;
import com.jaltetix.sportablet.database.ActivityDatabase;
import com.jaltetix.sportablet.transfer.Downloader;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.ant.fs.AntFsLink;
import com.jaltetix.sportablet.ant.fs.AntSlave;
import com.jaltetix.sportablet.ant.fs.ProgressSink;
import com.jaltetix.sportablet.usb.UsbDeviceInfo;

public final class AntWorkflow implements ProgressSink, Downloader {
	/**
	 * Passed to the session and the TransferTask; the constructor points its context and workflow
	 * fields here, and execute resets its flags for each run.
	 */
	private TransferData context = new TransferData();
	private TransferTask activeTransfer;

	private TransferTask transferTask;
	private boolean finished;
	private TransferListener task;
	
	private AntSlave session;

	public AntWorkflow(Context ctx) {
		context.context = ctx;
		context.workflow = this;
		transferTask = new TransferTask(context);
	}
	
	@Override
	public final int getProgressCount() {
		return context.count;
	}

	@Override
	public final void setUsbDevice(UsbDeviceInfo deviceInfo) {
		// do nothing
	}
	
	@Override
	public final void showMessage(String msg) {
		// Setting stopped as well as failed ends the poll loop in execute, whose failed branch
		// then rolls back.
		context.failed = true;
		context.stopped = true;
		if(msg == null)
			msg = "null err msg";
		AppLog.error(msg);
		task.onFailure(msg);
		cancel();
	}

	
	@Override
	public final void showProgress(String title, int current, int total) {
		task.onProgress(title, current,	total);
	}

	@Override
	public final void showError(String msg) {
		// Logged at debug level and passed to onMessage, not onFailure; onStart and onFinish use
		// it for status text.
		AppLog.debug(msg);
		if(task != null)
			task.onMessage(msg);
	}

	@Override
	public final void cancel() {
		// Nulling the session makes later calls no-ops and switches the poll loop in execute to
		// 100 ms sleeps.
		if(session != null) {
			session.close();
			session = null;
		}
	}

	@Override
	public final void onStart() {
			showError("Ready - give it time to synch");
			AntFsLink link = new AntFsLink(context);
			session.startReceiving(link);
	}

	@Override
	public final void onFinish() {
		showError("Over");
		cancel();
	}

	@Override
	public final boolean isStopped() {
		return task.isCancelled();
	}

	@Override
	public final void dismiss() {
		cancel();
	}

	@Override
	public final Boolean execute(TransferListener listener) {
		task = listener;
		// a second run on this workflow starts from a clean state, as the first did
		finished = false;
		context.stopped = false;
		context.failed = false;
		context.finished = false;
		context.count = 0;
		activeTransfer = transferTask;
		if(activeTransfer != null) {
			activeTransfer.setListener(task);
		}
		context.connected = Activation.isLicensed(context.context);

		session = new AntSlave(context);
		session.open();
	
		ActivityDatabase db = null;
		try {
			db = new ActivityDatabase(context.context);
			context.database = db;
			// Polls until the session reports stopped or finished, or the caller cancels; each pass
			// is one tick.
			while(!finished && !task.isCancelled()) {
				// The flags are read before the tick, so one more tick runs after they are set,
				// and the loop exits on the next check.
				finished = context.stopped || context.finished;
				if(session != null) {
					session.tick();
				} else {
					Thread.sleep(100);
				}
			}
			
			if(task.isCancelled()) {
				// A cancelled run keeps its data only if the session is still open and its channel
				// is ready; that result is also returned.
				boolean result = session != null && session.isChannelReady();
				if(result) {
					db.commit();
				} else {
					db.rollback();
				}
				
				AppLog.debug("workflow cancelled from caller");
				cancel();
				return result;
			} else if(context.failed) {
				db.rollback();
				AppLog.debug("workflow cancelled on error");
				cancel();
				return false;
			} else {
				db.commit();
				AppLog.debug("workflow completed");
			}
		} catch(Exception ex) {
			if(db != null)
				db.rollback();
			task.onFailure("exception while processing message");
			AppLog.error(ex.toString());
			AppLog.logStackTrace(ex.getStackTrace());
			task.onFailure("ANT+ transfer aborted");
			cancel();
			return false;
		} 

		cancel();
		return true;
	}
}
