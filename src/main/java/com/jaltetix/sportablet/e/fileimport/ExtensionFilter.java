/*
 * Accepts a directory entry when its name, upper-cased, ends with the given extension, so
 * "ride.fit" and "RIDE.FIT" both match "FIT".
 */
package com.jaltetix.sportablet.e.fileimport;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter {
	private String extension;
	
	public ExtensionFilter(ActivityListStep activityListStep, String extension) {
		this.extension = extension;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return name.toUpperCase().endsWith(extension);
	}
}
