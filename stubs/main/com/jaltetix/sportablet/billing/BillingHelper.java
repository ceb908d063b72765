// Stand-in for Google Play in-app billing (the IAB v3 helper): there is no Play Store here, so it
// answers unpaid. Setup succeeds, the inventory holds no purchase and a purchase fails. Only a
// test's own call of setOwnedSkuForTest makes it answer with a purchase.
package com.jaltetix.sportablet.billing;

import android.app.Activity;
import android.content.Intent;

public class BillingHelper {

	/** The product the account owns; null (unpaid) unless a test sets it. */
	private static String ownedSku;

	/**
	 * Test-only: makes the stand-in answer as if the account owned the given product (a purchase of
	 * it succeeds and the inventory holds it); null makes it answer unpaid again. Nothing in the app
	 * calls this.
	 */
	public static void setOwnedSkuForTest(String sku) {
		ownedSku = sku;
	}

	public BillingHelper(Activity activity, String publicKey) {
	}

	public void startSetup(SetupFinishedListener listener) {
		listener.onSetupFinished(new BillingResult(0, "Setup successful"));
	}

	public void queryInventory(InventoryQueryListener listener) {
		listener.onInventoryQueried(new BillingResult(0, "Inventory refreshed"), new Inventory(ownedSku == null ? null : new Purchase(ownedSku)));
	}

	public void startPurchase(Activity activity, String sku, PurchaseFinishedListener listener, String payload) {
		if (sku.equals(ownedSku)) {
			listener.onPurchaseFinished(new BillingResult(0, "Purchase successful"), new Purchase(sku));
		} else {
			listener.onPurchaseFinished(new BillingResult(1, "No purchase made"), null);
		}
	}

	/** No purchase screen is ever started, so no result is this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
