/*
 * Runs the wrapped Action on every change notification, ignoring the condition passed in and its
 * test result.
 */
package com.jaltetix.sportablet.ui.binding;

public final class ActionListener extends ChangeListener {

    private Action action;

    public ActionListener(Action action) {
        this.action = action;
    }

    @Override
    public final void onChanged(Condition condition) {
        action.perform();
    }

}
