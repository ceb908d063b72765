/*
 * Listener tied to one view; createFor makes the same kind of binding for another view.
 */
package com.jaltetix.sportablet.ui.binding;

import android.view.View;

public abstract class ViewBinding extends ChangeListener {
    protected View view;

    public ViewBinding(View view) {
        this.view = view;
    }

    abstract ViewBinding createFor(View view);
}
