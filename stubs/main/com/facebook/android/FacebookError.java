// Stand-in for the old Facebook Android SDK's FacebookError.
package com.facebook.android;

/**
 * An error the service answered with.
 */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
