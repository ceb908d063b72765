/*
 * Forwards any change from an OrCondition operand to that OrCondition's own listener so the
 * combined result is tested again.
 */
package com.jaltetix.sportablet.ui.binding;

final class OrListener extends ChangeListener {

    final OrCondition owner;

    OrListener(OrCondition owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(Condition condition) {
        owner.notifyChanged();  
    }
}
