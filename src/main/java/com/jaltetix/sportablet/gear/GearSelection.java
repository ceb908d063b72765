/*
 * Whether one gear item is linked to an activity; GearDao.loadGearsForActivity fills these and
 * saveGearSelection writes them back.
 */
package com.jaltetix.sportablet.gear;

public interface GearSelection {
    void setGearId(Long gearId);

    void setActivityId(int activityId);

    void setIncluded(boolean included);

    void setNickname(String nickname);

    void setRetired(boolean retired);

    Long getGearId();

    boolean isIncluded();

    String getNickname();

    boolean isRetired();

    int getActivityId();
}
