/*
 * Adds purchase time, price, currency, notes and retired state to a gear summary; GearDao.loadGear
 * fills these and storeGear saves them.
 */
package com.jaltetix.sportablet.gear;

public interface GearDetails extends GearSummary{
	void setCurrency(String currency);

	String getNotes();

	void setNotes(String notes);

	void setRetired(boolean retired);

	long getPurchaseTimestamp();

	void setPrice(double price);

	void setPurchaseTimestamp(long purchaseTimestamp);

	double getPrice();

	String getCurrency();

	boolean isRetired();
}
