/*
 * Mutable two-value holder whose public fields may be reassigned.
 */
package com.jaltetix.log;

public final class Pair<A, B> {
	public A first;
	public B second;
	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
