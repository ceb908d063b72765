/*
 * Checks a 12-byte header at the start of the buffer's backing array and passes the payload that
 * follows to Packet.create. Returns null for a bad header, a short payload or any exception, and
 * Packet.EMPTY for an unsupported type.
 */
package com.jaltetix.packet;

import com.jaltetix.log.AppLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class PacketReader {
    public static Packet parse(ByteBuffer in) {
        Packet packet = null;

        try {
            // Reads from index 0 of the backing array whatever the buffer's position; a buffer
            // without an accessible array throws here, and the catch returns null.
            byte[] data = in.array();

            if( ! ((data[0] == 0) || (data[0] == 0x14)) ) {
                AppLog.debug("unknown packet type " + (int) data[0]);
                AppLog.verbose(":u " + AppLog.bytesToHex(Arrays.copyOf(data, 32)));
            } else if( (data[1] != 0) || (data[2] != 0) || (data[3] != 0) || (data[6] != 0) || (data[7] != 0) ) {
                AppLog.debug("garbage where 0 was expected");
                AppLog.verbose(":u " + AppLog.bytesToHex(Arrays.copyOf(data, 32)));
            } else {
                short type = ByteUtils.toShort(data[4], data[5] );

                if( ! Packet.isKnownType(type)) {
                    AppLog.debug("unsupported packet " + (int) type);
                    AppLog.verbose(":u " + AppLog.bytesToHex(Arrays.copyOf(data, 32)));
                    packet = Packet.EMPTY;
                } else {
                    // Bytes 8 to 11 hold the little-endian payload length, so 10 00 00 00 means 16
                    // bytes must follow the header.
                    int len = ByteUtils.toInt(data[8], data[9], data[10], data[11]);

                    ((Buffer) in).position(12);

                    // remaining counts from position 12 up to the buffer's limit.
                    if( in.remaining() < len ) {
                        AppLog.debug("packet " + type + " expected " + len +
                                " data bytes, found " + in.remaining());
                        AppLog.verbose(":u " + AppLog.bytesToHex(Arrays.copyOf(data, 32)));
                    } else {
                        byte[] in2 = new byte[len];
                        in.get(in2, 0, len);
                        packet = Packet.create(type, in2);
                        // Logs the header together with the payload.
                        int lim = len + 12;
                        AppLog.verbose(":i " + AppLog.bytesToHexUpTo(data, lim));
                    }
                }
            }
        } catch( Exception ex ) {
            AppLog.error("exception in OnBytesReceived " + ex.toString());
        }

        return packet;
    }
}
