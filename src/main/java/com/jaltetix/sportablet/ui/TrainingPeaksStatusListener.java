/*
 * Turns TrainingPeaks component callbacks into dialog state: start hides the component and shows
 * Exporting, cancel hides it and returns to Ready, error and completion release its task and set
 * Error or Completed, and status text goes to setStatus unchanged.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.sportablet.ui.components.TpShareListener;

final class TrainingPeaksStatusListener implements TpShareListener
{
    public final void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.tpComponent.hide();
    }

    public final void onError(String s)
    {
        dialog.setState(ExportState.Error);
        dialog.tpComponent.releaseTask();
        dialog.setStatus(s);
    }

    public final void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.tpComponent.hide();
    }

    public final void onStatus(String s)
    {
        dialog.setStatus(s);
    }

    public final void onCompleted()
    {
        dialog.setState(ExportState.Completed);
        dialog.tpComponent.releaseTask();
        // Success text goes to the secondary status view, not through setStatus.
        dialog.secondaryStatusText.setText("your activity has been sent to Training Peaks");
    }

    TrainingPeaksStatusListener(ShareDialog dialog)
    {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
