/*
 * Maps Endomondo component events onto the dialog: start hides the component and shows Exporting,
 * cancel hides it and goes back to Ready, error and completion call cancelTask and set Error or
 * Completed, and status text is passed to setStatus unchanged.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.sportablet.ui.components.EndomondoShareListener;

final class EndomondoStatusListener implements EndomondoShareListener
{
    public void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.endomondoComponent.hide();
    }

    public void onError(String message)
    {
        dialog.setState(ExportState.Error);
        dialog.endomondoComponent.cancelTask();
        dialog.setStatus(message);
    }

    public void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.endomondoComponent.hide();
    }

    public void onStatus(String message)
    {
        dialog.setStatus(message);
    }

    public void onCompleted()
    {
        dialog.setState(ExportState.Completed);
        dialog.endomondoComponent.cancelTask();
        // The success text goes to the secondary status view, not through setStatus.
        dialog.secondaryStatusText.setText("your activity has been sent to Endomondo");
    }

    EndomondoStatusListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
