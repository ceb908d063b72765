/*
 * Accessors of a decoded record as Packet.createLap returns it: raw bytes, counters, measured
 * values, and pause, lap and validity flags.
 */
package com.jaltetix.packet.value;

public interface Values {
    byte[] getBytes();

    int getCount();

    long getTicks();

    double getDistance();

    double getSpeed();

    double getHeartRate();

    double getCadence();

    boolean isValid();

    boolean isPaused();

    double getPower();

    boolean isLapped();

    double getTemperature();

    boolean isAutoLap();

    double getAltitude();
}
