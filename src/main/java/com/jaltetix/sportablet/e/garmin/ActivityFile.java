/*
 * An analyzable session that parses itself from bytes and exposes its raw data.
 */
package com.jaltetix.sportablet.e.garmin;

import com.jaltetix.sportablet.workout.SessionAnalyzer;

public abstract class ActivityFile extends SessionAnalyzer implements ActivityParser {
	public abstract byte[] getData();
}
