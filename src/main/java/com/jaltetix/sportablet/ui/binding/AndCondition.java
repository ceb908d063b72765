/*
 * True only when both wrapped conditions are; it takes over each operand's single listener slot,
 * so a change on either side re-notifies this condition's own listener through one shared
 * AndListener.
 */
package com.jaltetix.sportablet.ui.binding;

public final class AndCondition extends Condition {
    private Condition left;
    private Condition right;
    
    ChangeListener listener = new AndListener(this);
    
    public AndCondition(Condition left, Condition right) {
        this.left = left;
        this.right = right;
        this.left.setListener(listener);
        this.right.setListener(listener);
    }
    
    @Override
    public final boolean test() {
        return left.test() && right.test();
    }   
}
