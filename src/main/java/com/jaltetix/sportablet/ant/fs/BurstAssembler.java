/*
 * Reassembles one burst transfer. The first packet is parsed as a beacon header. Each later packet
 * has its bytes from index 3 onward appended to a byte list, until a packet with a negative
 * sequence byte ends the burst. Readers then take the data whole or from an offset.
 */
package com.jaltetix.sportablet.ant.fs;

import java.util.ArrayList;

public final class BurstAssembler extends MessageBase {
    private BeaconMessage header;
    private boolean isComplete;
    private ArrayList payload;

    public final boolean isComplete() {
        return this.isComplete;
    }

    public final boolean addBytes(byte[] bytes) {
        // Byte 2 is the sequence byte, and its sign bit flags the last packet; for example, 0xA0
        // is negative as a byte.
        byte chunkNumber = bytes[2];
        // The header packet adds nothing to the payload; only the packets after it contribute.
        if (this.header != null) {
            if (this.payload == null) {
                this.payload = new ArrayList();
            }
            int count = bytes.length;
            for (int i = 3; i < count; i++) {
                this.payload.add(Byte.valueOf(bytes[i]));
            }
            // a negative sequence byte marks the last packet of the burst
            this.isComplete = chunkNumber < (byte) 0;
            return true;
        }
        this.header = new BeaconMessage();
        return this.header.parseBeacon(bytes);
    }

    /**
     * Needs at least one packet after the header, so that payload exists. Returns null when
     * exactly startIndex bytes are present; for example, 2 bytes read from index 2 give null.
     */
    public final byte[] getBytesFrom(int startIndex) {
        int i;
        ArrayList payload = this.payload;
        int length = payload.size() - startIndex;
        if (length == 0) {
            return null;
        }
        byte[] requested = new byte[length];
        for (i = 0; i < requested.length; i++) {
            requested[i] = ((Byte) payload.get(i + startIndex)).byteValue();
        }
        return requested;
    }

    public final boolean isAwaitingHeader() {
        return this.header == null;
    }

    public final int size() {
        return this.payload.size();
    }

    public final byte[] toByteArray() {
        int i;
        ArrayList payload = this.payload;
        byte[] requested = new byte[payload.size()];
        for (i = 0; i < requested.length; i++) {
            requested[i] = ((Byte) payload.get(i)).byteValue();
        }
        return requested;
    }

    public final BeaconMessage getHeader() {
        return this.header;
    }
}
