// Stand-in for Google Play in-app billing: one purchase. The stand-in answers unpaid and makes one
// only when a test set an owned product; see BillingHelper.
package com.jaltetix.sportablet.billing;

public class Purchase {
	private final String sku;
	private final String orderId;
	private final long purchaseTime;

	Purchase(String sku) {
		this.sku = sku;
		this.orderId = "test-order";
		this.purchaseTime = System.currentTimeMillis();
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	/** 0 is purchased. */
	public int getPurchaseState() {
		return 0;
	}

	public String getPurchaseData() {
		return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + purchaseTime + ",\"purchaseState\":0}";
	}
}
