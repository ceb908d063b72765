/*
 * Holds change listeners and passes each change to all of them in the order they were added; a
 * listener added twice is called twice.
 */
package com.jaltetix.sportablet.ui.binding;

import java.util.ArrayList;

public final class ListenerList {
    private ArrayList listeners = new ArrayList(); 

    final void fire(Condition condition) {
        @SuppressWarnings("unchecked")
        ArrayList<ChangeListener> cast = listeners; // TODO - avoid
        for (ChangeListener bl : cast) {
            bl.onChanged(condition);
        }
    }

    public final void add(ChangeListener cl) {
        listeners.add(cl);
    }
}
