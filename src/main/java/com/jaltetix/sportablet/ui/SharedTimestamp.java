/*
 * One process-wide timestamp, held in a public static field that any code can read or write.
 */
package com.jaltetix.sportablet.ui;

public final class SharedTimestamp {
	public static long lastTimestamp;
}
