/*
 * Receives the sport value chosen in a SportList, not its list position.
 */
package com.jaltetix.sportablet.ui.components;

public interface SportSelectedListener {
	public void onSportSelected(int sport);
}
