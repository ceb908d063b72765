/*
 * Record exposing bytes, length, offset, id, type and time, with reset and a completeness check.
 */
package com.jaltetix.packet.value;

public interface Writable {
    void setTimestamp(long timestamp);

    byte[] getBytes();

    int getLength();

    int getOffset();

    int getId();

    byte getType();

    long getTime();

    void reset();

    boolean isComplete();
}
