/*
 * Share handler that exports the activity to a file and hands its path to the Strava share
 * component. It opens that component when authorization is needed, and otherwise starts the
 * component's workflow.
 */
package com.jaltetix.sportablet.ui;

import android.view.View;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.FileExporter;

final class StravaExportClickListener implements View.OnClickListener {
	final ShareDialog dialog;

	StravaExportClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Clicks in any state other than Ready or Completed are ignored.
		if (dialog.state != ExportState.Ready && dialog.state != ExportState.Completed){
			return;
		}
		dialog.pendingClick = this;
		FileExporter writer = new FileExporter();
		try {
			writer.exportToDownloads(dialog.context, dialog.analyzer);
		} catch (Exception e) {
			// setState clears the secondary status text, so setStatus must come after it for the
			// message to stay.
			dialog.setState(ExportState.Error);
			AppLog.error("exception while creating file");
			dialog.setStatus("exception while creating file");
			return;
		}
		dialog.setState(ExportState.NeedParams);
		dialog.activeTask = dialog.stravaComponent;
		dialog.stravaComponent.setFilePath(writer.getPath());
		// The component is already the active task holding the file path here, whichever branch
		// runs.
		if (dialog.stravaComponent.getAuthRequired()) {
			dialog.stravaComponent.show();
		} else {
			dialog.stravaComponent.startWorkflow();
		}
	}
}
