package com.jaltetix.packet.value;

/**
 * Record types the device announced in its protocol array (type 253); the course types are -1
 * when course upload is disabled.
 */
public final class RecordTypes {
    public short runRecordType;
    public short lapRecordType;
    public short trackHeaderRecordType;
    public short trackRecordType;
    /**
     * A value of -1 here and in the four fields below means course upload is disabled.
     */
    public short courseType;
    public short courseNameType;
    public short courseTrackType;
    public short courseLapType;
    public short courseDistanceType;
}
