/*
 * Maps Runtastic component callbacks onto the dialog: start hides the component and shows
 * Exporting, cancel hides it and returns to Ready, error and completion release its task and set
 * Error or Completed, and status text goes to setStatus unchanged.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.sportablet.ui.components.RuntasticShareListener;

final class RuntasticStatusListener implements RuntasticShareListener
{
    public void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.runtasticComponent.hide();
    }

    public void onError(String message)
    {
        dialog.setState(ExportState.Error);
        dialog.runtasticComponent.releaseTask();
        dialog.setStatus(message);
    }

    public void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.runtasticComponent.hide();
    }

    public void onStatus(String message)
    {
        dialog.setStatus(message);
    }

    public void onCompleted()
    {
        dialog.setState(ExportState.Completed);
        dialog.runtasticComponent.releaseTask();
        // Success text is written to the secondary status view, not through setStatus.
        dialog.secondaryStatusText.setText("your activity has been sent to Runtastic");
    }

    RuntasticStatusListener(ShareDialog dialog)
    {
    this.dialog = dialog;
    }


    final ShareDialog dialog;
}
