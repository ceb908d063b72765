/*
 * Enables or disables its view to match the condition's test on each change; createFor lets
 * ViewTreeBinding make one per view in a tree.
 */
package com.jaltetix.sportablet.ui.binding;

import android.view.View;

public final class EnabledBinding extends ViewBinding {
    public EnabledBinding(View view) {
        super(view);
    }

    @Override
    final ViewBinding createFor(View view) {
        return new EnabledBinding(view);
    }

    @Override
    public final void onChanged(Condition condition) {
        view.setEnabled(condition.test());
    }
}
