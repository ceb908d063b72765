/*
 * Turns horizontal flings on a ViewFlipper into page changes. The constructor builds four sliding
 * animations and puts a GestureTouchListener on the flipper, so touches reach a GestureDetector
 * that calls onFling here. A leftward fling shows the next page and a rightward one the previous
 * page, and the optional PageChangeListener then gets the new index.
 */
package com.jaltetix.sportablet.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private ViewFlipper flipper;
    private PageChangeListener listener;
    private Animation slideInNext;
    private Animation slideOutNext;
    private Animation slideInPrev;
    private Animation slideOutPrev;

    public FlingGestureListener(ViewFlipper flipper_)
    {
        flipper = flipper_;
        AccelerateInterpolator accel = new AccelerateInterpolator();

        // For the next page the new view enters from one parent width to the right while the old
        // one leaves to the left; the previous-page pair mirrors this.
        slideInNext = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideInNext.setDuration(300);
        slideInNext.setInterpolator(accel);

        slideOutNext = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideOutNext.setDuration(300);
        slideOutNext.setInterpolator(accel);

        slideInPrev = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideInPrev.setDuration(300);
        slideInPrev.setInterpolator(accel);

        slideOutPrev = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideOutPrev.setDuration(300);
        slideOutPrev.setInterpolator(accel);

        GestureDetector gd = new GestureDetector(this);
        flipper.setOnTouchListener(new GestureTouchListener(this, gd));
    }

    public final void setPageListener(PageChangeListener listener_)
    {
        listener = listener_;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // A fling counts only if it drifts at most 250 pixels vertically, moves more than 120
        // horizontally and is faster than 200 pixels per second horizontally.
        float maxFlingStroke = 250;
        float minMove = 120;
        float minVelocity = 200;
        float stroke = Math.abs(e1.getY() - e2.getY());
        if (stroke > maxFlingStroke) return false;

        // Example: a start x of 500, an end x of 300 and a velocityX of -800 give a move of 200 at
        // speed 800, so the next page shows; the same move at speed 150 does nothing.
        if (e1.getX() - e2.getX() > minMove && Math.abs(velocityX) > minVelocity)
        {
            flipper.setInAnimation(slideInNext);
            flipper.setOutAnimation(slideOutNext);
            flipper.showNext();
            // Read after the flip, so the listener gets the page now shown; ViewFlipper wraps from
            // the last page to the first.
            if(listener != null) listener.onPageChanged(flipper.getDisplayedChild());
        }
        else
        if (e2.getX() - e1.getX() > minMove && Math.abs(velocityX) > minVelocity)
        {
            flipper.setInAnimation(slideInPrev);
            flipper.setOutAnimation(slideOutPrev);
            flipper.showPrevious();
            if(listener != null) listener.onPageChanged(flipper.getDisplayedChild());
        }

        // The default implementation returns false, so the fling is never reported as consumed.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
