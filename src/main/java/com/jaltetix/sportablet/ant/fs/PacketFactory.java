/*
 * Builds the 8-byte file request command for one file number, which is stored little-endian in
 * bytes 4 and 5.
 */
package com.jaltetix.sportablet.ant.fs;

public final class PacketFactory {
    static FsCommand createRequest(short fileNumber) {
        byte[] msg = new byte[8];
        msg[0] = 10;
        msg[2] = 2;
        // For example, file number 0x0203 gives byte 4 = 0x03 and byte 5 = 0x02.
        msg[4] = (byte) (fileNumber & 255);
        msg[5] = (byte) ((fileNumber >> 8) & 255);
        return new FsCommand(msg);
    }
}
