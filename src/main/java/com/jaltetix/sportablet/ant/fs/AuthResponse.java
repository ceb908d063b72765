package com.jaltetix.sportablet.ant.fs;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;

public final class AuthResponse {
    public int deviceId;
    public byte passkey[];
    public String passkeyText;
    public byte status;

    /**
     * The payload skips the first 2 bytes of the burst. Inside it, byte 0 is the status, byte 1
     * the passkey length, and bytes 2 to 5 the device id. Without a payload the status stays 0,
     * which is not an acceptance.
     */
    public AuthResponse(BurstAssembler burst) {
        int passkeyLength;
        byte[] payload = burst.getBytesFrom(2);
        if (payload == null) {
            AppLog.error("empty authentication response");
            return;
        }
        this.status = payload[0];

        passkeyLength = ByteUtils.toUnsigned(payload[1]);
        this.deviceId = ByteUtils.toInt(payload[2], payload[3], payload[4], payload[5]);
        this.passkey = new byte[passkeyLength];
        ByteUtils.copyPayload(this.passkey, payload, passkeyLength);
        this.passkeyText = ByteUtils.readString(this.passkey, 0, passkeyLength);
    }
}
