// Stand-in for the old Facebook Android SDK's DialogError, under the name the app uses.
package com.c.a;

/**
 * A sign-in dialog that could not be shown or loaded.
 */
public class a_2 extends Throwable {
	public a_2(String message) {
		super(message);
	}
}
