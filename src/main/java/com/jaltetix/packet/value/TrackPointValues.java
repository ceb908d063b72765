/*
 * Accessors for one track sample: each has-method tells whether the matching getter's value is
 * present, and TrackBuilder checks these before reading.
 */
package com.jaltetix.packet.value;

public interface TrackPointValues {
    void setTimestamp(Timestamp newTimestamp);
    boolean hasPosition();
    double getLatitude();
    double getLongitude();

    boolean hasAltitude();
    double getAltitude();

    Timestamp getTime();

    boolean hasSpeed();
    double getSpeed();

    boolean hasCadence();
    double getCadence();

    boolean hasDistance();
    double getDistance();
}
