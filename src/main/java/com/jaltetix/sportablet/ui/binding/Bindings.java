/*
 * Static factories for the binding pieces: conditions over a text view or an ObservableValue, a
 * view-enabled binding and an action listener, meant to be chained with and, or and bindTo.
 */
package com.jaltetix.sportablet.ui.binding;

import android.view.View;
import android.widget.TextView;

public final class Bindings {
    public static Condition ofText(TextView textView) { return new TextCondition(textView); }
    public static ViewBinding ofEnabled(View view) { return new EnabledBinding(view); }
    public static ChangeListener ofAction(Action action) { return new ActionListener(action); }
    public static Condition ofObservable(ObservableValue ov) { return new ObservableCondition(ov); }
    public static Condition ofNotNull(ObservableValue ov) { return new NotNullCondition(ov); }
}
