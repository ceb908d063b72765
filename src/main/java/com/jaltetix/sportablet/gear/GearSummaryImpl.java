/*
 * Mutable gear summary whose totals add the stored offsets to the activity sums GearDao loads. The
 * same class backs list rows and is the base of GearDetailsImpl.
 */
package com.jaltetix.sportablet.gear;

public class GearSummaryImpl implements GearSummary {
	/**
	 * Null until setId is called; GearDao.storeGear treats null as "insert a new row".
	 */
	protected Long gearId;
	private String brand;
	private String model;
	private String nickname;
	/**
	 * Filled from summed activity rows on load; storeGear does not save it.
	 */
	private double activityDistance;
	private double offsetDistance;
	private int offsetTime;
	private int activityDuration;

	/**
	 * The activity distance and duration keep Java's default of 0 until loaded.
	 */
	public GearSummaryImpl() {
		this.brand = "";
		this.model = "";
		this.nickname = "";
		this.offsetDistance = 0.0;
		this.offsetTime = 0;
	}

	@Override
	public final void setOffsetTime(int offsetSecs) {
		this.offsetTime = offsetSecs;
	}

	@Override
	public final void setOffsetDistance(double offsetDistanceKm) {
		this.offsetDistance = offsetDistanceKm;
	}

	@Override
	public final void setActivityDuration(int duration) {
		this.activityDuration = duration;
	}

	@Override
	public final void setId(long id) {
		this.gearId = id;
	}

	@Override
	public final void setActivityDistance(double distance) {
		this.activityDistance = distance;
	}

	@Override
	public final void setBrand(String brand) {
		this.brand = brand;
	}

	@Override
	public final void setModel(String model) {
		this.model = model;
	}

	@Override
	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public final Long getId() {
		return this.gearId;
	}

	@Override
	public final String getBrand() {
		return this.brand;
	}

	@Override
	public final String getModel() {
		return this.model;
	}

	@Override
	public final String getNickname() {
		return this.nickname;
	}

	@Override
	public final double getOffsetDistance() {
		return this.offsetDistance;
	}

	@Override
	public final int getOffsetTime() {
		return this.offsetTime;
	}

	@Override
	public final double getTotalDistance() {
		return this.offsetDistance + this.activityDistance;
	}

	@Override
	public final int getTotalDuration() {
		return this.offsetTime + this.activityDuration;
	}
}
