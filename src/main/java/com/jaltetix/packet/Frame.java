package com.jaltetix.packet;

import java.nio.ByteBuffer;

public class Frame {
        /*
            [(byte) direction]
            [(byte) 0]
            [(byte) 0]
            [(byte) 0]
            [(byte) (commandCode & 0xff)]
            [(byte) ((commandCode >> 8) & 0xff)]
            [(byte) 0]
            [(byte) 0]
            [(byte) (len & 0xff)]
            [(byte) ((len >> 8) & 0xff)]
            [(byte) ((len >> 16) & 0xff)]
            [(byte) ((len >> 24) & 0xff)]
         */

    private byte[] buffer;

    /**
     * Bytes 1-3 and 6-7 stay zero because Java zero-fills new arrays, which matches what
     * PacketReader checks for. The command code is 16-bit and the length 32-bit, both
     * little-endian.
     */
    protected Frame(byte direction, short commandCode, int len) {
        buffer = new byte[12 + len];

        buffer[0] = direction;
        buffer[4] = (byte) (commandCode & 0xff);
        buffer[5] = (byte) ((commandCode >> 8) & 0xff);
        buffer[8] = (byte) (len & 0xff);
        buffer[9] = (byte) ((len >> 8) & 0xff);
        buffer[10] = (byte) ((len >> 16) & 0xff);
        buffer[11] = (byte) ((len >> 24) & 0xff);
    }

    public Frame(byte direction, short commandCode) {
        this(direction, commandCode,0);
    }

    /**
     * The command code, read back little-endian from unsigned bytes. For example, 0xC8 0x00
     * gives 200.
     */
    public final int getType() {
        return ByteUtils.toUnsigned(buffer[4]) + 256*ByteUtils.toUnsigned(buffer[5]);
    }

    public final void writeTo(ByteBuffer out) {
        out.put(buffer);
    }

    public final byte[] getBytes() {
        return buffer;
    }

    /**
     * Writes at the payload start, so len must be at least 2.
     */
    protected final void putShort(short s) {
        buffer[12] = (byte) (s & 0xff);
        buffer[13] = (byte) ((s >> 8) & 0xff);
    }

    /**
     * The payload must fit within len; a longer one throws ArrayIndexOutOfBoundsException.
     */
    protected final void setPayload(byte payload[]){
        for(int i = 0; i < payload.length; ++i) {
            buffer[12 + i] = payload[i];
        }
    }
}
