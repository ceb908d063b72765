/*
 * Mutable gear record that adds purchase and status fields to GearSummaryImpl, plus cost ratios
 * derived from price and the inherited totals.
 */
package com.jaltetix.sportablet.gear;

import java.util.Calendar;

public class GearDetailsImpl extends GearSummaryImpl implements GearDetails {
	private String notes;
	private long purchaseTimestamp;
	private double price;
	private String currency;
	private boolean retired;

	/**
	 * Used by GearDao's reflective newInstance; notes and currency stay null and the purchase time
	 * stays 0 until loaded.
	 */
	public GearDetailsImpl() {
		super();
	}

	/**
	 * Defaults for new gear: purchased now, no price, not retired.
	 */
	public GearDetailsImpl(String currencyCode) {
		this.notes = "";
		this.purchaseTimestamp = Calendar.getInstance().getTimeInMillis();
		this.price = 0.0;
		this.currency = currencyCode;
		this.retired = false;
	}

	@Override
	public final String getNotes() {
		return this.notes;
	}

	@Override
	public final void setPrice(double price) {
		this.price = price;
	}

	@Override
	public final void setPurchaseTimestamp(long purchaseTimestamp) {
		this.purchaseTimestamp = purchaseTimestamp;
	}

	@Override
	public final void setNotes(String notes) {
		this.notes = notes;
	}

	@Override
	public final void setRetired(boolean retired) {
		this.retired = retired;
	}

	@Override
	public final long getPurchaseTimestamp() {
		return this.purchaseTimestamp;
	}

	@Override
	public final void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public final double getPrice() {
		return this.price;
	}

	@Override
	public final String getCurrency() {
		return this.currency;
	}

	@Override
	public final boolean isRetired() {
		return this.retired;
	}

	public final double getCostPerDistance() {
		// Price per unit of total distance, offset plus activity. For example, 120 over 600 gives
		// 0.2. A zero total gives Infinity, or NaN when the price is also 0, rather than an
		// exception.
		return this.price / this.getTotalDistance();
	}

	public final double getCostPerHour() {
		// Total duration is in seconds, so it is scaled to hours: 120 / 36000 * 3600 = 12. A zero
		// duration gives Infinity or NaN, as above.
		return this.price / this.getTotalDuration() * 3600d;
	}
}
