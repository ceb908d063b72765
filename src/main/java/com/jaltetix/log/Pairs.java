/*
 * Builds a Pair, letting the compiler infer both type arguments.
 */
package com.jaltetix.log;

public final class Pairs {
	public static <A, B> Pair<A, B> of(A first, B second) {
		return new Pair<A, B>(first, second);
	}
}
