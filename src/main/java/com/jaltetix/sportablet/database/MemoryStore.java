/*
 * Holds values in a process-wide static map under keys built as type + "." + key; clearPrefix
 * drops every entry of one type.
 */
package com.jaltetix.sportablet.database;

import java.util.HashMap;

public final class MemoryStore {
	private static HashMap map = new HashMap();

	public static Object getValue(String type, String key) {
		return map.get(type + "." + key);
	}

	public static void clearPrefix(String prefix) {
		// Keys are copied to an array first, so removing entries does not disturb iteration over
		// the live key set. The dot is appended, so clearPrefix("gear") removes "gear.1" but keeps
		// "gearbox.1".
		String[] keys = (String[]) map.keySet().toArray(new String[]{});
		prefix = prefix + ".";

		for (String key : keys) {
			if (key.startsWith(prefix)) map.remove(key);
		}
	}

	public static void put(String type, String key, Object value) {
		map.put(type + "." + key, value);
	}
}
