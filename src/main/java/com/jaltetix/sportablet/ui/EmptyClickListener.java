/*
 * Button handler that does nothing, so a click only closes the dialog.
 */
package com.jaltetix.sportablet.ui;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) { }
}
