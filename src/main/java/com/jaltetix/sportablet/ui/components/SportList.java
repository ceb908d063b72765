/*
 * Compound view that inflates a layout with a spinner, fills the spinner with the list from
 * Sport.getSportList, and reports each selection as a sport value. The value goes through a
 * SportSelectionListener to whichever SportSelectedListener was set.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jaltetix.log.Tagged;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.workout.Sport;

import java.util.ArrayList;

public class SportList extends LinearLayout {
	private Spinner spinner;
	/**
	 * Package-private so SportSelectionListener can read it; while it is null, selections are
	 * ignored.
	 */
	SportSelectedListener selectionListener;
	public SportList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sport_list_component, this);
		spinner = (Spinner)v.findViewById(R.id.sports);
		// This one list backs both the adapter and the selection listener, so spinner positions
		// index straight into it.
		ArrayList sports = Sport.getSportList();
		ArrayAdapter<Tagged<Integer>> adapter = 
			new ArrayAdapter<Tagged<Integer>>(context,
					R.layout.sport_list_row, R.id.label, sports);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SportSelectionListener(this, sports));
	}
	public final void selectSport(int sport) {
		// Relies on Sport.findIndex giving a position in the same order as getSportList, since the
		// adapter was built from that list.
		int requiredPosition = Sport.findIndex(sport);
		spinner.setSelection(requiredPosition);
	}
	public final void setSelectionListener(SportSelectedListener listener) {
		selectionListener = listener;
	}
}
