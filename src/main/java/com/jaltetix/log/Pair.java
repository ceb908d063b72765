package com.jaltetix.log;

/**
 * Both fields are public and can be changed after construction.
 */
public final class Pair {
	public Object first;
	public Object second;
	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
}
