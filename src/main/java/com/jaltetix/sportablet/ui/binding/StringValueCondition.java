/*
 * Condition true while the observed value is a non-empty string; it observes the value from
 * construction, so every setValue becomes a change notification.
 */
package com.jaltetix.sportablet.ui.binding;

import java.util.Observable;
import java.util.Observer;

public final class StringValueCondition extends Condition implements Observer {
    private ObservableValue value;
    
    public StringValueCondition(ObservableValue value){
        this.value = value;
        this.value.addObserver(this);
    }
    @Override
    public final boolean test() {
        // The value must be a String or null; any other type fails this cast.
        String v = (String)value.getValue();
        return ((v != null) && (!v.isEmpty()));
    }

    @Override
    public final void update(Observable observable, Object data) {
        notifyChanged();
    }
    

}
