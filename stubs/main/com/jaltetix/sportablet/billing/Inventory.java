// Stand-in for Google Play in-app billing: the products the account owns. The stand-in answers
// unpaid, so it holds no purchase unless a test set one; see BillingHelper.
package com.jaltetix.sportablet.billing;

public class Inventory {
	private final Purchase purchase;

	Inventory(Purchase purchase) {
		this.purchase = purchase;
	}

	/** The purchase of the product, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchase != null && purchase.getSku().equals(sku) ? purchase : null;
	}
}
