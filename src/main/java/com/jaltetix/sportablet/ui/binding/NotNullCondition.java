/*
 * Condition true while the observed ObservableValue holds a non-null value; it registers itself as
 * an observer on construction, so every setValue on that value becomes a change notification.
 */
package com.jaltetix.sportablet.ui.binding;

import java.util.Observable;
import java.util.Observer;

public final class NotNullCondition extends Condition implements Observer {
    private ObservableValue value;
    
    public NotNullCondition(ObservableValue value){
        this.value = value;
        this.value.addObserver(this);
    }
    @Override
    public final boolean test() {
        return ((value.getValue() != null));
    }
    @Override
    public final void update(Observable observable, Object data) {
        notifyChanged();
    }
}
