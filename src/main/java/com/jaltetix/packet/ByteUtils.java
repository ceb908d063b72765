/*
 * Little-endian conversions between bytes and Java ints, shorts and floats, plus readers that turn
 * each byte 0 to 255 into the char with that code.
 */
package com.jaltetix.packet;

public final class ByteUtils {
    /**
     * Maps a signed byte to 0..255, so (byte) 0xC8, which is -56, becomes 200.
     */
    public static int toUnsigned(byte b) {
        int u = b;

        if(u < 0) {
            u += 256;
        }

        return u;
    }

    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        // b0 is least significant, so 0x01 0x02 0x00 0x00 gives 513; a b3 of 0x80 or more
        // overflows the int sum, which wraps to the two's-complement value.
        return toUnsigned(b0) + toUnsigned(b1) * 256 + toUnsigned(b2) * 256 * 256 + toUnsigned(b3) * 256 * 256 * 256;
    }

    public static short toShort(byte b0, byte b1) {
        // Sums above 32767 wrap to negative values through the cast.
        return (short) (toUnsigned(b0) + toUnsigned(b1) * 256);
    }

    public static float toFloat(byte b0, byte b1, byte b2, byte b3) {
        int r = toInt(b0, b1, b2, b3);
        float f = Float. intBitsToFloat(r);
        return f;
    }

    public static void writeInt(byte[] dest, int pos, int value) {
        dest[pos] = (byte) (value & 255);
        dest[pos+1] = (byte) (( value >> 8 ) & 255);
        dest[pos+2] = (byte) (( value >> 16 ) & 255);
        dest[pos+3] = (byte) (( value >> 24 ) & 255);
    }

    public static void writeFloat(byte[] dest, int pos, float value) {
        writeInt(dest, pos, Float. floatToIntBits(value));
    }

    public static void writeShort(byte[] dest, int pos, short value) {
        dest[pos] = (byte) (value & 255);
        dest[pos+1] = (byte) (( value >> 8 ) & 255);
    }

    public static void copyPayload(byte[] dest, byte[] data, int ntrimbytes) {
        for(int i = 0; i < ntrimbytes; ++i) {
            // Skips the first six bytes of data, so data needs at least ntrimbytes + 6 bytes.
            dest[i] = data [i + 6];
        }
    }

    public static String readCString(byte[] to, int offset, int lim) {
        StringBuilder tmpString = new StringBuilder();

        int i = offset;

        // Stops at the first zero byte or at lim, whichever comes first, and leaves the zero out.
        while (i < lim && to[i] != 0) {
            tmpString.append((char) toUnsigned(to[i]));
            i += 1;
        }

        return tmpString.toString();
    }

    public static String readString(byte[] to, int offset, int lim) {
        StringBuilder tmpString = new StringBuilder();

        int i = offset;

        // Unlike readCString, zero bytes are kept as characters up to lim.
        while (i < lim) {
            tmpString.append((char) toUnsigned(to[i]));
            i += 1;
        }

        return tmpString.toString();
    }
}
