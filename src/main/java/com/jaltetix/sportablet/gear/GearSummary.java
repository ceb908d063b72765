/*
 * Gear identity plus distance and time totals, each split into a manual offset and a part summed
 * from linked activities; in GearSummaryImpl the totals add the two parts.
 */
package com.jaltetix.sportablet.gear;

public interface GearSummary {

	void setOffsetTime(int offsetSecs);

	void setOffsetDistance(double offsetDistanceKm);

	void setActivityDuration(int duration);

	void setId(long id);

	void setBrand(String brand);

	void setActivityDistance(double distance);

	void setModel(String model);

	void setNickname(String nickname);

	Long getId();

	String getBrand();

	String getModel();

	String getNickname();

	double getOffsetDistance();

	int getOffsetTime();

	public double getTotalDistance();

	int getTotalDuration();

}
