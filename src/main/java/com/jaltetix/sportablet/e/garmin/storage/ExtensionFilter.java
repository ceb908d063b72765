/*
 * Accepts names whose upper-cased form ends with the reader's extension, so a match needs the
 * extension in upper case, e.g. FIT.
 */
package com.jaltetix.sportablet.e.garmin.storage;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter {
	final ActivityReader owner; 

	ExtensionFilter(ActivityReader owner) {
		this.owner = owner;
	}

	@Override
	public final boolean accept(File dir, String name) {
		name = name.toUpperCase();
		return name.endsWith(owner.extension);
	}
}
