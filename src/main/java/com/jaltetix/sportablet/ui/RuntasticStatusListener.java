package com.jaltetix.sportablet.ui;

import com.jaltetix.sportablet.ui.components.RuntasticShareListener;

/**
 * Maps Runtastic upload events onto dialog states. Errors and completion reset the component,
 * while a cancel only hides its parameters.
 */
final class RuntasticStatusListener implements RuntasticShareListener
{
    public void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.runtasticComponent.hide();
    }

    public void onError(String a1)
    {
        dialog.setState(ExportState.Error);
        dialog.runtasticComponent.releaseTask();
        dialog.setStatus(a1);
    }

    public void onCancelled()
    {
        // Ready lets the user start a new export with any click listener.
        dialog.setState(ExportState.Ready);
        dialog.runtasticComponent.hide();
    }

    public void onStatus(String a1)
    {
        dialog.setStatus(a1);
    }

    public void onCompleted()
    {
        dialog.setState(ExportState.Completed);
        dialog.runtasticComponent.releaseTask();
        dialog.secondaryStatusText.setText("your activity has been sent to Runtastic");
    }

    RuntasticStatusListener(ShareDialog a1)
    {
    this.dialog = a1;
    }


    final ShareDialog dialog;
}
