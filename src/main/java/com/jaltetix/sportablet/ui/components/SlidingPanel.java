package com.jaltetix.sportablet.ui.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical panel that starts invisible and slides in from above its laid-out position.
 */
public class SlidingPanel extends LinearLayout {

	private boolean expanded = false;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.INVISIBLE);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
	}

	// slides the panel in from above, or back out of view
	private void toggle() {
		setVisibility(View.VISIBLE);
		// Moves between the laid-out top and one panel height above it; with top 0 and height 200
		// that is Y 0 and -200.
		float startValue = (float) (expanded ? getTop() : (-1) * getHeight());
		float endValue = (float) (expanded ? -getHeight() : getTop());

		float[] ys = new float[2];
		ys[0] = startValue;
		ys[1] = endValue;

		// The state flips before the animation ends, so show and hide react to the target state
		// during the 300 ms run.
		expanded = !expanded;
		ObjectAnimator oa = ObjectAnimator.ofFloat(this, "Y", ys);
		oa.setDuration(300);
		oa.start();
	}

	/**
	 * Does nothing when already shown, so repeated calls never restart the animation.
	 */
	final public void show() {
		if (!expanded) {
			toggle();
		}
	}

	final public void hide() {
		if (expanded) {
			toggle();
		}
	}
}
