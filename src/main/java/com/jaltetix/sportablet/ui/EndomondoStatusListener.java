package com.jaltetix.sportablet.ui;

import com.jaltetix.sportablet.ui.components.EndomondoShareListener;

/**
 * Maps Endomondo upload events onto dialog states. Errors and completion reset the component,
 * while a cancel only hides its parameters.
 */
final class EndomondoStatusListener implements EndomondoShareListener
{
    public void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.endomondoComponent.hide();
    }

    public void onError(String a1)
    {
        dialog.setState(ExportState.Error);
        dialog.endomondoComponent.cancelTask();
        dialog.setStatus(a1);
    }

    /**
     * Ready lets the user start a new export with any click listener.
     */
    public void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.endomondoComponent.hide();
    }

    public void onStatus(String a1)
    {
        dialog.setStatus(a1);
    }

    public void onCompleted()
    {
        dialog.setState(ExportState.Completed);
        dialog.endomondoComponent.cancelTask();
        dialog.secondaryStatusText.setText("your activity has been sent to Endomondo");
    }

    EndomondoStatusListener(ShareDialog a1) {
        dialog = a1;
    }

    final ShareDialog dialog;
}
