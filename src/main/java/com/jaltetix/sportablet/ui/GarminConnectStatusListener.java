/*
 * Maps gc component events onto the dialog. On completion it also shows the returned link as a
 * clickable HTML anchor and stores it in gcLink, where the Facebook export reads it.
 */
package com.jaltetix.sportablet.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;

import com.jaltetix.sportablet.ui.components.GcShareListener;

final class GarminConnectStatusListener implements GcShareListener
{
    public void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.gcComponent.hide();
    }

    public void onError(String message)
    {
        dialog.setState(ExportState.Error);
        dialog.gcComponent.releaseTask();
        dialog.setStatus(message);
    }

    public void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.gcComponent.hide();
    }

    public void onCompleted(String link)
    {
        // For a link L the text is a lead-in line, then <a href='L'>L</a>, then a note about
        // sharing to Facebook; L is inserted as given.
        String html = "a link to your activity:" + "<br/><br/>" + "<a href='" + link + "'>" + link + "</a>" + "<br/><br/>" + "you can now share on Facebook directly from Sportablet";
        dialog.setState(ExportState.Completed);
        dialog.gcComponent.releaseTask();
        dialog.secondaryStatusText.setText(Html.fromHtml(html));
        // Html.fromHtml only styles the anchor; LinkMovementMethod is what makes a tap on it open
        // the link.
        dialog.secondaryStatusText.setMovementMethod(LinkMovementMethod.getInstance());
        // The link is stored so the Facebook export can read it later through gcLink.
        dialog.gcLink.setValue(link);
    }

    public void onStatus(String message)
    {
        dialog.setStatus(message);
    }

    GarminConnectStatusListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
