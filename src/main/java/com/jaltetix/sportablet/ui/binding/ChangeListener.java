/*
 * Receives condition changes; bindTo makes it a condition's only listener and applies the current
 * state once at once, before any change arrives.
 */
package com.jaltetix.sportablet.ui.binding;

public abstract class ChangeListener {
    public abstract void onChanged(Condition condition);

    public final ChangeListener bindTo(Condition condition) {
        condition.setListener(this);
        onChanged(condition);
        return this;
    }
}
