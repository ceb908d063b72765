/*
 * Forwards any change from an AndCondition operand to that AndCondition's own listener, so its
 * combined result is read again.
 */
package com.jaltetix.sportablet.ui.binding;

final class AndListener extends ChangeListener {

    final AndCondition owner;

    AndListener(AndCondition owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(Condition condition) {
        owner.notifyChanged();
    }
}
