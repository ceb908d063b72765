/*
 * Holds identifiers reported by a recording device plus free text, which setText splits at CRLF
 * into a fresh list of lines.
 */
package com.jaltetix.sportablet.workout;

import java.util.ArrayList;
import java.util.List;

public final class DeviceInfo {
	public int productId;
	public long unitId;
	public short softwareVersion;
	public List lines;

	public final void setText(String text) {
		String[] split = text.split("\r\n"); 				
		lines = new ArrayList();
		for(String s : split) {
			lines.add(s);
		}
	}
}
