/*
 * Limits visibility to a single remembered group unless Activation reports a license. The
 * constructor fixes the group id once, and isOtherGroup compares ids against it.
 */
package com.jaltetix.sportablet.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltetix.sportablet.database.Activation;
import com.jaltetix.sportablet.workout.Workout;

import java.util.ArrayList;

/**
 * Class to handle "last group" visibility
 * 
 * Without a license only the group remembered in the preferences
 * is accessible.
 *
 */
public final class LastGroupFilter {

	public LastGroupFilter(Context context, ArrayList workouts) {
		if (Activation.isLicensed(context)) {
			this.lastGroupId = -1;
		} else {
			// The first workout is read before the preference is checked, so an empty list throws
			// even when an id is already stored.
			long candidate = ((Workout) workouts.get(0)).elapsedMillis;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			long groupId = sharedPrefs.getLong("grl", -1);
			if (groupId < 0) {
				SharedPreferences.Editor ed = sharedPrefs.edit();
				ed.putLong("grl", candidate);
				// commit writes synchronously, so the stored id persists for later runs.
				ed.commit();
				groupId = candidate;
			}
			this.lastGroupId = groupId;
		}
	}
	
	public final boolean isOtherGroup(long groupId) {
		// -1 marks the licensed case, where no group counts as other.
		return this.lastGroupId != -1 && groupId != this.lastGroupId;
	}
	
	private final long lastGroupId;
}
