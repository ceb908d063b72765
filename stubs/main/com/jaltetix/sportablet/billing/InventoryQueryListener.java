// Stand-in for Google Play in-app billing: told when the inventory query ends.
// The stand-in answers unpaid; see BillingHelper.
package com.jaltetix.sportablet.billing;

public interface InventoryQueryListener {
	void onInventoryQueried(BillingResult result, Inventory inventory);
}
