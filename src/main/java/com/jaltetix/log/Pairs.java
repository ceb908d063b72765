package com.jaltetix.log;

public final class Pairs {
	/**
	 * Shorthand for the Pair constructor.
	 */
	public static Pair of(Object first, Object second) {
		return new Pair(first, second);
	}
}
