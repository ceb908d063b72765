// Stand-in for Google Play in-app billing: the result of a billing call (response 0 is success).
// The stand-in answers unpaid; see BillingHelper.
package com.jaltetix.sportablet.billing;

public class BillingResult {
	private final int response;
	private final String message;

	BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response: " + response + ")";
	}
}
