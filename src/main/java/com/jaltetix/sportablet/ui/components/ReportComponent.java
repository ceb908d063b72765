/*
 * Builds a LinearLayout whose content is the report_component layout, inflated directly into this
 * view as its parent. It carries no state or behaviour of its own.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jaltetix.sportablet.R;

public class ReportComponent extends LinearLayout {

	public ReportComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.report_component, this);
	}


}
