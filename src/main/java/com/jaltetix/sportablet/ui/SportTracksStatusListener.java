/*
 * Maps SportTracks component callbacks onto the dialog: start hides the component and shows
 * Exporting, cancel hides it and returns to Ready, error releases the task and sets Error, and
 * completion releases the task and shows the returned link as a clickable anchor in the secondary
 * status view.
 */
package com.jaltetix.sportablet.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;

import com.jaltetix.sportablet.ui.components.SportTracksShareListener;

final class SportTracksStatusListener implements SportTracksShareListener
{
    public void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.sportTracksComponent.hide();
    }

    public void onError(String message)
    {
        dialog.setState(ExportState.Error);
        dialog.sportTracksComponent.releaseTask();
        dialog.setStatus(message);
    }

    public void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.sportTracksComponent.hide();
    }

    public void onCompleted(String link)
    {
        // The returned link is inserted into HTML as it is. Unlike the gc listener, this one does
        // not store it in gcLink.
        String html = "a link to your activity:" + "<br/><br/>" + "<a href='" + link + "'>" + link + "</a>" + "<br/><br/>";
        // Completed and the task release come before the link is displayed, so the state is
        // already final when the text appears.
        dialog.setState(ExportState.Completed);
        dialog.sportTracksComponent.releaseTask();
        dialog.secondaryStatusText.setText(Html.fromHtml(html));
        // Html.fromHtml only styles the anchor; LinkMovementMethod makes a tap on it follow the
        // link.
        dialog.secondaryStatusText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onStatus(String message)
    {
        dialog.setStatus(message);
    }

    SportTracksStatusListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
