/*
 * Applies one ViewBinding to a whole view tree: construction walks the tree once making a binding
 * per view, and each change is passed on to every one of them.
 */
package com.jaltetix.sportablet.ui.binding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewTreeBinding extends ChangeListener {
    ListenerList listeners = new ListenerList();

    public ViewTreeBinding(ViewBinding viewBinding) {
        // Only views present now are bound; children added later get no binding.
        bindRecursive(viewBinding.view, viewBinding);
    }

    // binds a copy of the given binding to the view and to every descendant
    private void bindRecursive(View view, ViewBinding viewBinding) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = viewGroup.getChildAt(i);
                bindRecursive(child, viewBinding);
            }
        }
        // Added after its children, so descendants are notified before their parent; the binding
        // passed in is never stored itself, only the copies.
        listeners.add(viewBinding.createFor(view));
    }

    @Override
    public final void onChanged(Condition condition) {
        listeners.fire(condition);
    }
}
