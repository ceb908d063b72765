/*
 * Maps Facebook share component events onto the dialog. Start hides the component and shows
 * Exporting; cancel hides it and returns to Ready; error and completion set Error or Completed and
 * call the static FbShareComponent.doNothing, where the other status listeners release their
 * component's task; status text goes to setStatus.
 */
package com.jaltetix.sportablet.ui;

import com.jaltetix.sportablet.ui.components.FbShareComponent;
import com.jaltetix.sportablet.ui.components.FbShareListener;

final class FacebookStatusListener implements FbShareListener
{
    public void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.fbComponent.hide();
    }

    public void onError(String message)
    {
        dialog.setState(ExportState.Error);
        FbShareComponent.doNothing();
        dialog.setStatus(message);
    }

    public void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.fbComponent.hide();
    }

    public void onStatus(String message)
    {
        dialog.setStatus(message);
    }

    public void onCompleted()
    {
        dialog.setState(ExportState.Completed);
        FbShareComponent.doNothing();
        dialog.secondaryStatusText.setText("the activity has been posted to your wall");
    }

    FacebookStatusListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    final ShareDialog dialog;


}
