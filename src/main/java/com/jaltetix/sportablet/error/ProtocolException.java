/*
 * Checked exception, built either without a message or with a detail message.
 */
package com.jaltetix.sportablet.error;

public final class ProtocolException extends Exception {
	public ProtocolException() {
		super();
	}
	
	public ProtocolException(String msg) {
		super(msg);
	}
}
