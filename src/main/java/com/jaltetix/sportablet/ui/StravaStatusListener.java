/*
 * Maps Strava component callbacks onto the dialog: start hides the component and shows Exporting,
 * cancel hides it and returns to Ready, error releases the task and sets Error with the message,
 * and completion releases the task and shows the returned link as a clickable anchor.
 */
package com.jaltetix.sportablet.ui;

import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;

import com.jaltetix.sportablet.ui.components.StravaShareListener;

final class StravaStatusListener implements StravaShareListener
{
    public final void onUploadStarted()
    {
        dialog.setState(ExportState.Exporting);
        dialog.stravaComponent.hide();
    }

    public final void onError(String s)
    {
        dialog.setState(ExportState.Error);
        dialog.stravaComponent.releaseTask();
        dialog.setStatus(s);
    }

    public final void onCancelled()
    {
        dialog.setState(ExportState.Ready);
        dialog.stravaComponent.hide();
    }

    public final void onCompleted(String s)
    {
        dialog.setState(ExportState.Completed);
        dialog.stravaComponent.releaseTask();
        // For a link s the text is a lead-in line, then <a href='s'>s</a>, with s inserted as
        // given; unlike the gc listener, the link is not stored in gcLink.
        Spanned text = Html.fromHtml("a link to your activity on Strava:" + "<br/><br/>" + "<a href='" + s + "'>" + s + "</a>" + "<br/><br/>");
        dialog.secondaryStatusText.setText(text);
        // LinkMovementMethod is needed for a tap on the anchor to open it; Html.fromHtml alone
        // only styles the text.
        dialog.secondaryStatusText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void onStatus(String s)
    {
        dialog.setStatus(s);
    }

    StravaStatusListener(ShareDialog dialog)
    {
        this.dialog = dialog;
    }

    final ShareDialog dialog;
}
