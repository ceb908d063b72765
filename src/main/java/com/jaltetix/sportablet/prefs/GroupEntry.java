package com.jaltetix.sportablet.prefs;

/**
 * Holder for a group's name, description and id.
 *
 */
public final class GroupEntry {
	/**
	 * Plain mutable fields with no validation, so any of them may be null or unset.
	 */
	public String name;
	public String description;
	public long groupId;
}
