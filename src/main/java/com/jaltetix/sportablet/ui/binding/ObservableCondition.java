/*
 * Turns each update of an ObservableValue into a change notification; its test is always true, so
 * it only triggers re-evaluation of whatever it is combined with.
 */
package com.jaltetix.sportablet.ui.binding;

import java.util.Observable;
import java.util.Observer;

public final class ObservableCondition extends Condition implements Observer {
    public ObservableCondition(ObservableValue ov) {
        ov.addObserver(this);
    }
    @Override
    public final void update(Observable o, Object arg) {
        notifyChanged();
    }
    @Override
    public final boolean test() {
        return true;
    }
}
