/*
 * Treats a position as invalid only when both values equal Integer.MAX_VALUE.
 */
package com.jaltetix.packet.value;

public final class Coordinates {
    public static boolean isValid(int latitude, int longitude) {
        return ! ((latitude == Integer.MAX_VALUE) && (longitude == Integer.MAX_VALUE));
    }
}
