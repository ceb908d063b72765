/*
 * Bridges spinner selection to SportList's listener. It looks up the selected position in the same
 * list the adapter shows and passes that tagged entry's integer value on.
 */
package com.jaltetix.sportablet.ui.components;

import android.view.View;
import android.widget.AdapterView;

import com.jaltetix.log.Tagged;

import java.util.ArrayList;

final class SportSelectionListener implements AdapterView.OnItemSelectedListener {
	final SportList sportList;
	private final ArrayList sports;

	SportSelectionListener(SportList sportList, ArrayList sports) {
		this.sportList = sportList;
		this.sports = sports;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View spinner,
			int position, long id) {
		// The lookup is skipped entirely when no listener is set.
		if (sportList.selectionListener != null) {
			Tagged<Integer> selected = (Tagged<Integer>)sports.get(position);
			int sport = selected.getValue();
			sportList.selectionListener.onSportSelected(sport);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}
}
