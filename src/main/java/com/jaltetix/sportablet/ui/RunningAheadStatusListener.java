/*
 * Turns RunningAhead component callbacks into dialog state: start hides the component and shows
 * Exporting, cancel hides it and returns to Ready, error and completion release its task and set
 * Error or Completed, and status text goes to setStatus unchanged.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.sportablet.ui.components.RaShareListener;

final class RunningAheadStatusListener implements RaShareListener
{
    public final void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.raComponent.hide();
    }

    public final void onError(String s)
    {
        dialog.setState(ExportState.Error);
        dialog.raComponent.releaseTask();
        dialog.setStatus(s);
    }

    public final void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.raComponent.hide();
    }

    public final void onStatus(String s)
    {
        dialog.setStatus(s);
    }

    public final void onCompleted()
    {
        dialog.setState(ExportState.Completed);
        dialog.raComponent.releaseTask();
        // Success text is written to the secondary status view.
        dialog.secondaryStatusText.setText("Your activity has been sent to RunningAHEAD");
    }

    RunningAheadStatusListener(ShareDialog dialog)
    {
        this.dialog = dialog;
    }

    final ShareDialog dialog;


}
