/*
 * Holds one value and notifies its observers on every setValue, even when the new value equals the
 * old one.
 */
package com.jaltetix.sportablet.ui.binding;

import java.util.Observable;

public final class ObservableValue extends Observable {
    private Object value;

    public final Object getValue() { return value; }
    public final void setValue(Object value){
        this.value = value;
        setChanged();
        notifyObservers();
    }
}
