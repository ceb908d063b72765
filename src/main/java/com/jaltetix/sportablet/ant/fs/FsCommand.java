/*
 * Wraps a command payload and sends it as one burst through a MessageSender, after a fixed 8-byte
 * header.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;

public final class FsCommand {
    private byte[] payload;

    public FsCommand(byte[] payload) {
        this.payload = payload;
    }

    public final void send(MessageSender sender) throws AntRemoteException, AntServiceNotConnectedException {
        int i;
        // fixed 8-byte command header, followed by the payload
        byte[] header = new byte[8];
        // Header bytes 4 to 7 stay zero. An 8-byte payload gives a 16-byte packet.
        header[0] = 68;
        header[1] = 13;
        header[2] = -1;
        header[3] = -1;
        byte[] packet = new byte[(header.length + this.payload.length)];
        int k = 0;
        for (i = 0; i < header.length; i++) {
            packet[k] = header[i];
            k++;
        }
        for (i = 0; i < this.payload.length; i++) {
            packet[k] = this.payload[i];
            k++;
        }
        sender.send(packet);
    }
}
