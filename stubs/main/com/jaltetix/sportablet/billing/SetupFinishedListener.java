// Stand-in for Google Play in-app billing: told when the billing setup ends.
// The stand-in answers unpaid; see BillingHelper.
package com.jaltetix.sportablet.billing;

public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
