// Stand-in for the old Facebook Android SDK's DialogError.
package com.facebook.android;

/**
 * A sign-in dialog that could not be shown or loaded.
 */
public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
