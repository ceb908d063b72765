// Stand-in for the old Facebook Android SDK's FacebookError, under the name the app uses.
package com.c.a;

/**
 * An error the service answered with.
 */
public class h extends RuntimeException {
	public h(String message) {
		super(message);
	}
}
