/*
 * Row of inflated dot views where only the child at the selected index is enabled.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltetix.sportablet.R;

public class DotStripComponent extends LinearLayout {
    /**
     * Stored as given, even when out of range.
     */
    private int selected;

    public DotStripComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dotstrip_component, this);
    }

    public final int getSelected() {
        return selected;
    }

    /**
     * With three dots, setSelected(1) leaves them disabled, enabled, disabled; an index outside
     * the children, such as -1, disables all of them.
     */
    public final void setSelected(final int selected) {
        this.selected = selected;
        int children = this.getChildCount();
        for (int i = 0; i < children; ++i) {
            View v = this.getChildAt(i);
            boolean on = (i == selected) ? true : false; 
            v.setEnabled(on);
        }
    }
}
