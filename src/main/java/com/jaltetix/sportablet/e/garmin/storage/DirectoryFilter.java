/*
 * Accepts only subdirectories for GarminPathFinder's scan, skipping the names proc, sys, system, d
 * and acct; an exception while checking a name rejects that name instead of ending the scan.
 */
package com.jaltetix.sportablet.e.garmin.storage;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryFilter implements FilenameFilter {
	final GarminPathFinder owner; 

	DirectoryFilter(GarminPathFinder owner) {
		this.owner = owner;
	}

	@Override
	public final boolean accept(File dir, String name) {
		boolean result = false;
		
		try {
	        if(name.equals("proc") || name.equals("sys") || name.equals("system") || name.equals("d") ||
	        		name.equals("acct")) 
	        	return false;
	        File sel = new File(dir, name);
			result = sel.isDirectory();
		} catch(Exception e) {
		}
		return result;
	}
}
