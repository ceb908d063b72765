/*
 * Handles a dialog button by hiding the soft keyboard tied to the given view, cancelling the
 * dialog, and then telling an optional CompletionListener that it is done.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class DismissKeyboardListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks the input window to hide; 0 passes no extra hide flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        dialog.cancel();
        // With a null listener the dialog just closes and no callback follows.
        if (listener != null)
            listener.onComplete();
    }

    DismissKeyboardListener(Activity activity, View view, CompletionListener listener)
    {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
    }

    private final Activity activity;
    private final View view;
    private final CompletionListener listener;
}
