/*
 * Plain mutable holder for one gear item's inclusion in an activity; its public no-argument
 * constructor is what GearDao instantiates reflectively.
 */
package com.jaltetix.sportablet.gear;

public class GearSelectionImpl implements GearSelection {
	/**
	 * Boxed, so it stays null until setGearId is called.
	 */
	private Long gearId;
	private int activityId;
	/**
	 * True means a link row exists, or that saveGearSelection should insert one.
	 */
	private boolean included;
	private boolean retired;
	private String nickname;

	public GearSelectionImpl() {
	}

	@Override
	public final void setGearId(Long id) {
		this.gearId = id;
	}

	@Override
	public final void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	@Override
	public final void setIncluded(boolean included) {
		this.included = included;
	}

	@Override
	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public final void setRetired(boolean retired) {
		this.retired = retired;
	}

	@Override
	public final Long getGearId() {
		return this.gearId;
	}

	@Override
	public final String getNickname() {
		return this.nickname;
	}

	@Override
	public final boolean isIncluded() {
		return this.included;
	}

	@Override
	public final boolean isRetired() {
		return this.retired;
	}

	@Override
	public final int getActivityId() {
		return this.activityId;
	}
}
