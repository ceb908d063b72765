/*
 * Builds the drag shadow for a dragged view from one fixed drawable, drawn almost opaque and sized
 * 110 by 50 dp, with the finger held at its bottom-right corner.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jaltetix.sportablet.R;

import popup.PopupPanel;

public final class ActivityDragShadowBuilder extends View.DragShadowBuilder {

    private Context context;
    /**
     * Static, so each new builder reloads and replaces the one drawable that all instances share.
     */
    static private Drawable shadowDrawable;

    public ActivityDragShadowBuilder(View v) {
        super(v);
        context = v.getContext();
        shadowDrawable = context.getResources().getDrawable(R.drawable.drag_shadow);
        shadowDrawable.setAlpha(250);
    }

    @Override
    public final void onDrawShadow(Canvas canvas) {

        shadowDrawable.draw(canvas);
    }

    @Override
    public final void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {

        int width = PopupPanel.dpToPx(context, 110);
        int height = PopupPanel.dpToPx(context, 50);

        // Bounds are set here, before onDrawShadow draws, so the drawable fills exactly the size
        // reported below.
        shadowDrawable.setBounds(0, 0, width, height);

        shadowSize.set(width, height);
        // The touch point equals the size, which is the bottom-right corner, so the shadow sits
        // above and to the left of the finger.
        shadowTouchPoint.set(width, height);
    }

}
