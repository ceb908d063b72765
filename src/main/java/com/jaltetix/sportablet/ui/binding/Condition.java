/*
 * Base of the boolean conditions: subclasses compute test and call notifyChanged, which calls the
 * one listener set last, so a listener must be set before any change; and/or wrap two conditions
 * into a composite.
 */
package com.jaltetix.sportablet.ui.binding;

public abstract class Condition {
    private ChangeListener listener;

    public final Condition and(Condition other) { return new AndCondition(this, other); }
    public final Condition or(Condition other) { return new OrCondition(this, other); }

    final void setListener(ChangeListener listener)  { this.listener = listener; }
    protected final void notifyChanged() { listener.onChanged(this); }

    public abstract boolean test();
}
