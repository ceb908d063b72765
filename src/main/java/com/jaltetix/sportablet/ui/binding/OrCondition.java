/*
 * True when either wrapped condition is, testing the right only when the left is false; it takes
 * over both operands' listener slots so either changing re-notifies its own listener.
 */
package com.jaltetix.sportablet.ui.binding;

public final class OrCondition extends Condition {
    private Condition left;
    private Condition right;
    
    ChangeListener listener = new OrListener(this);
    
    public OrCondition(Condition left, Condition right) {
        this.left = left;
        this.right = right;
        this.left.setListener(listener);
        this.right.setListener(listener);
    }
    
    @Override
    public final boolean test() {
        return left.test() || right.test();
    }    
}
