/*
 * Bridges text edits to a TextCondition: after each edit it calls the owner's protected
 * notifyChanged, reachable because both share a package, while the before and during callbacks do
 * nothing.
 */
package com.jaltetix.sportablet.ui.binding;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher {

    final TextCondition owner;

    TextChangeWatcher(TextCondition owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable arg0) {
        owner.notifyChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

    @Override
    public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
}
