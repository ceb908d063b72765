/*
 * Drop area whose inflated view receives drag events through an ActivityDragListener, shows one of
 * three inset backgrounds by its active and hilight flags and holds an Observer set through
 * setListener. The flags, context and observer are package-visible so collaborators in the same
 * package can reach them.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltetix.sportablet.R;

import java.util.Observer;

public class DeleteActivityComponent extends LinearLayout {
    Context context;
    Observer listener;
    private android.view.View view;
    boolean hilight;
    boolean active;

    OnDragListener dragListener = new ActivityDragListener(this);

    public DeleteActivityComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delete_activity_component, this);
        this.view.setOnDragListener(dragListener);
        hilight = false;
        active = false;
        updateBackground();
    }

    /**
     * Active wins over hilight, and with neither set the plain inset is used; flag changes show
     * only after this runs.
     */
    final void updateBackground() {
        int bkg = R.drawable.inset;
        if (active) {
            bkg = R.drawable.inset_active;
        } else if (hilight) {
            bkg = R.drawable.inset_hilight;
        }
        this.view.setBackgroundResource(bkg);
    }

    public final void setListener(Observer observer) {
        listener = observer;
    }
}
