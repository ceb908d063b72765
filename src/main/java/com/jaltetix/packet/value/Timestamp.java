/*
 * Holds a Unix time in milliseconds and converts it from and to seconds counted from FIT_OFFSET.
 */
package com.jaltetix.packet.value;

import java.util.Date;

public final class Timestamp {
    private long millis;

    // seconds from the Unix epoch to 1989-12-31 00:00 UTC
    private static final long FIT_OFFSET = 631065600;

    public Timestamp(double millis) {
        this.millis = (long) millis;
    }

    public Timestamp(int fitSeconds) {
        // FIT_OFFSET is long, so the sum cannot overflow int; 0 gives 631065600000 ms.
        this.millis = (FIT_OFFSET + fitSeconds) * 1000;
    }

    public static Timestamp now() {
        Date now = new Date();
        // The value set by the int constructor is replaced at once.
        Timestamp temp = new Timestamp(0);
        temp.millis = now.getTime();
        return temp;
    }

    public final long getMillis() {
        return millis;
    }

    public final Timestamp plusMinute() {
        Timestamp next = new Timestamp(0);
        next.millis = millis + 60000;
        return next;
    }

    public final byte[] toFitBytes() {
        // Sub-second milliseconds are dropped, and the four bytes are little-endian.
        int t = (int) (millis / 1000 - FIT_OFFSET);

        return new byte[] { (byte) (t & 0xFF), (byte) ((t >> 8) & 0xFF),(byte)((t >> 16) & 0xFF), (byte)((t >> 24) & 0xFF)};
    }
}
