// Stand-in for Google Play in-app billing: told when the purchase flow ends.
// The stand-in answers unpaid; see BillingHelper.
package com.jaltetix.sportablet.billing;

public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
