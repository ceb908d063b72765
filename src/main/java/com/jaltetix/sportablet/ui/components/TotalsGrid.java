/*
 * Table layout whose rows come entirely from inflating the totals_grid layout into itself at
 * construction; it adds no other behaviour.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;

import com.jaltetix.sportablet.R;

public class TotalsGrid extends TableLayout {
	public TotalsGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.totals_grid, this);
	}
}
