/*
 * Condition true while a TextView holds any characters; the watcher added on construction signals
 * a change after every edit.
 */
package com.jaltetix.sportablet.ui.binding;

import android.widget.TextView;

public final class TextCondition extends Condition {
    private TextView textView;

    public TextCondition(TextView textView) {
        this.textView = textView;
        this.textView.addTextChangedListener(new TextChangeWatcher(this));
    }

    @Override
    public final boolean test() {
        return textView.length() > 0;
    }
}
