/*
 * Base activity for screens that use a bar of toggle buttons as tabs. Subclasses set up content in
 * setUpContent. Each ToggleButton in activityBar then selects a fragment, named by its tag, which
 * is shown in mainPanel. Checking one tab unchecks the others, and onTouch lets a touch only check
 * a tab, so one tab stays selected.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.jaltetix.sportablet.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TabbedActivity extends Activity implements OnTouchListener, OnCheckedChangeListener {
	
	/**
	 * The ToggleButtons of activityBar in child order; the first one is checked in onCreate.
	 */
	private List toggleButtons;
	/**
	 * These four padding values come from the last ToggleButton found and are used to restore and
	 * offset every tab.
	 */
	private int normalPaddingLeft;
	private int normalPaddingBottom;
	private int normalPaddingTop;
	private int normalPaddingRight;
	
	private void uncheckOthers(ToggleButton checked) {
		for (ToggleButton other: (List<ToggleButton>) toggleButtons) {
			if (other != checked) {
				other.setChecked(false);
			}
		}
	}
	
	protected void onFragmentShown(Fragment fragment) {
		// for sub classes
	}

	/**
	 * Returning false finishes the activity before any tab is set up.
	 */
	protected abstract boolean setUpContent();

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final ToggleButton toggleButton = (ToggleButton) buttonView;
		if (isChecked) {
			try {
				// The tag holds a simple class name: a tag X loads
				// com.jaltetix.sportablet.ui.fragments.X, which needs a no-argument constructor
				// for newInstance.
				final String fragmentClassName = "com.jaltetix.sportablet.ui.fragments." + (String) toggleButton.getTag();
				Class fragmentClass = Class.forName(fragmentClassName);
				Fragment newFragment = (Fragment) fragmentClass.asSubclass(Fragment.class).newInstance();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.mainPanel, newFragment);
				transaction.commit();
				onFragmentShown(newFragment);
			} catch (Exception e) {
			}
			// The padding shift runs whether or not the fragment loaded. Top +5 and bottom -5 move
			// a checked tab's content down 5 pixels, so 10/10 becomes 15/5.
			toggleButton.setPadding(normalPaddingLeft, normalPaddingTop + 5, normalPaddingRight, normalPaddingBottom - 5);
			// Unchecking the others calls back here with isChecked false, which restores their
			// normal padding.
			uncheckOthers(toggleButton);
		} else {
			toggleButton.setPadding(normalPaddingLeft, normalPaddingTop, normalPaddingRight, normalPaddingBottom);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature comes first because it must precede setting any content.
		if (setUpContent()) {
			final LinearLayout activityBar = (LinearLayout) findViewById(R.id.activityBar);
			int nTabs = activityBar.getChildCount();
			toggleButtons = new ArrayList();
			for (int i = 0; i < nTabs; ++i) {
				View view = activityBar.getChildAt(i);
				if (view instanceof ToggleButton) {
					final ToggleButton toggleButton = (ToggleButton) view;
					toggleButtons.add(toggleButton);
					normalPaddingLeft = toggleButton.getPaddingLeft();
					normalPaddingRight = toggleButton.getPaddingRight();
					normalPaddingTop = toggleButton.getPaddingTop();
					normalPaddingBottom = toggleButton.getPaddingBottom();
					toggleButton.setOnCheckedChangeListener(this);
					toggleButton.setOnTouchListener(this);
				}
			}
			// Needs at least one ToggleButton in the bar; checking it calls onCheckedChanged,
			// which shows its fragment.
			final ToggleButton firstButton = (ToggleButton) toggleButtons.get(0);
			firstButton.setChecked(true);
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		final ToggleButton toggleButton = (ToggleButton) v;
		boolean rv;
		// Only the down event is consumed: it checks an unchecked tab and leaves a checked one
		// alone. Because the button never sees that down event, its own click toggle does not run,
		// so a touch cannot uncheck a tab.
		if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {  
			rv = true;
			if (!toggleButton.isChecked()) {
				toggleButton.setChecked(true);
			}
		} else {
			rv = false;
		}
		return rv;
	}
	
}
