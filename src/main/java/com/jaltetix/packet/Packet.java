/*
 * Turns a 16-bit command type and its payload bytes into a typed record. create picks a record
 * class by type; for types 990, 149, 99 and 34 the choice also depends on record-type codes read
 * from the static RecordTypeTable.courseRecords, so the result follows that shared state at call
 * time. Unhandled sub-codes are logged and give null, while types with no branch fall back to a
 * plain Packet. createLap and createTrackpoint take the sub-code as an argument instead of reading
 * the table.
 */
package com.jaltetix.packet;

import com.jaltetix.packet.record.LapRecord1001;
import com.jaltetix.packet.record.LapRecord1011;
import com.jaltetix.packet.record.LapRecord1015;
import com.jaltetix.packet.record.PageRecord;
import com.jaltetix.packet.record.PidRecord;
import com.jaltetix.packet.record.PositionRecordExtended;
import com.jaltetix.packet.record.PositionRecordFlagged;
import com.jaltetix.packet.record.PositionRecordSignal;
import com.jaltetix.packet.record.PositionRecordStatus;
import com.jaltetix.packet.record.ProductDataRecord;
import com.jaltetix.packet.record.RecordTypeTable;
import com.jaltetix.packet.record.RunRecord1009;
import com.jaltetix.packet.record.RunRecord1010;
import com.jaltetix.packet.record.SerializedLap;
import com.jaltetix.packet.record.SessionStartedRecord;
import com.jaltetix.packet.record.TrackHeaderRecord310;
import com.jaltetix.packet.record.TrackHeaderRecord311;
import com.jaltetix.packet.record.TrackHeaderRecord312;
import com.jaltetix.packet.value.TrackPointValues;
import com.jaltetix.packet.value.Values;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.course.data.CourseInfo;
import com.jaltetix.sportablet.course.data.CourseLap;
import com.jaltetix.sportablet.course.data.CoursePoint;
import com.jaltetix.sportablet.course.summary.CourseLimits;

public class Packet {
    /**
     * Shared sentinel with type 0 and a null data field; PacketReader returns it for types this
     * class rejects.
     */
    public static final Packet EMPTY = new Packet((short) 0, null);

    protected Packet(short type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public static boolean isKnownType(short type) {
        // PacketReader calls create only for types in this list; type 12 passes here but has no
        // branch in create, so it becomes a plain Packet.
        return (type == 6) ||
                (type == 255) ||
                (type == 27) ||
                (type == 12) ||
                (type == 990) ||
                (type == 253) ||
                (type == 149) ||
                (type == 99) ||
                (type == 34) ||
                (type == 1510) ||
                (type == 1066) ||
                (type == 1061) ||
                (type == 1062 ) ||
                (type == 1064) ||
                (type == 1065) ||
                (type == 1063);
    }

    @Override
    public String toString() {
        // Decimal form of the type code, for example "149".
        return Short.valueOf(type).toString();
    }

    public static Values createLap(byte[] in, short recordType) {
        // Laps built here always carry type 149, whatever record layout recordType selects.
        return createLapOfType((short) 149, in, recordType);
    }

    private static Values createLapOfType(short type, byte[] in, short recordType) {
        Values lap;

        // recordType 0 selects SerializedLap; any code other than 1015, 1011, 1001 or 0 is logged
        // and gives null.
        if(recordType == 1015) {
            lap = new LapRecord1015(type, in);
        } else if(recordType == 1011) {
            lap = new LapRecord1011(type, in);
        } else if(recordType == 1001) {
            lap = new LapRecord1001(type, in);
        } else if(recordType == 0) {
            lap = new SerializedLap(type, in);
        } else {
            AppLog.error("unhandled lap  type: " + recordType);
            lap = null;
        }

        return lap;
    }

    public static TrackPointValues createTrackpoint(byte[] in, short pointType) {
        TrackPointValues trackpoint;

        // Uses the byte-only constructors, so no packet type is passed; unknown codes are logged
        // and give null.
        if(pointType == 304) {
            trackpoint = new PositionRecordSignal(in);
        } else if(pointType == 303) {
            trackpoint = new PositionRecordStatus(in);
        } else if(pointType == 302) {
            trackpoint = new PositionRecordExtended(in);
        } else if(pointType == 301) {
            trackpoint = new PositionRecordFlagged(in);
        } else {
            AppLog.error("unhandled trackpoint type: " + pointType);
            trackpoint = null;
        }

        return trackpoint;
    }

    public static Packet create(short type, byte[] data) {
        Packet packet;

        if(type == 27) {
            packet = new PidRecord(type, data);
        } else if(type == 6) {
            packet = new SessionStartedRecord(type, data);
        } else if(type == 253) {
            packet = new RecordTypeTable(type, data);
        } else if(type == 255) {
            packet = new ProductDataRecord(type, data);
        } else if(type == 990) {
            // The run record class follows the table's run record type, so 1010 selects
            // RunRecord1010, and any code other than 1009 or 1010 gives null.
            short r = RecordTypeTable.courseRecords.runRecordType;

            if(r == 1009) {
                packet = new RunRecord1009(type, data);
            } else if(r == 1010) {
                packet = new RunRecord1010(type, data);
            } else {
                packet = null;
                AppLog.error("unhandled run  type: " + r);
            }
        } else if(type == 149) {
            // Reuses the lap dispatch with the table's lap record type; when that code is
            // unhandled, the null passes through the cast and is returned.
            packet = (Packet) createLapOfType(type, data, RecordTypeTable.courseRecords.lapRecordType);
        } else if(type == 99) {
            short r = RecordTypeTable.courseRecords.trackHeaderRecordType;

            if(r == 311) {
                packet = new TrackHeaderRecord311(type, data);
            } else if(r == 312) {
                packet = new TrackHeaderRecord312(type, data);
            } else if(r == 310) {
                packet = new TrackHeaderRecord310(type, data);
            } else {
                packet = null;
                AppLog.error("unhandled trackheader type: " + r);
            }
        } else if(type == 34) {
            // Same pattern for track points: the table's trackRecordType picks one of four
            // position record classes.
            short r = RecordTypeTable.courseRecords.trackRecordType;

            if(r == 304) {
                packet = new PositionRecordSignal(type, data);
            } else if(r == 303) {
                packet = new PositionRecordStatus(type, data);
            } else if(r == 302) {
                packet = new PositionRecordExtended(type, data);
            } else if(r == 301) {
                packet = new PositionRecordFlagged(type, data);
            } else {
                AppLog.error("unhandled trackpoint type: " + r);
                packet = null;
            }
        } else if(type == 1510) {
            packet = new PageRecord(type, data);
        } else if(type == 1066) {
            packet = new CourseLimits(type, data);
        } else if(type == 1061) {
            packet = new CourseInfo(type, data);
        } else if(type == 1062) {
            packet = new CourseLap(type, data);
        } else if(type == 1063) {
            packet = new CoursePoint(type, data);
        } else if(type == 1064) {
            // Unlike type 99, 1064 always uses TrackHeaderRecord311 without consulting the table.
            packet = new TrackHeaderRecord311(type, data);
        } else if(type == 1065) {
            // Likewise 1065 always uses PositionRecordSignal, whatever trackRecordType holds.
            packet = new PositionRecordSignal(type, data);
        } else {
            // Any type without a branch keeps its raw payload in a plain Packet.
            packet = new Packet(type, data);
        }

        return packet;
    }

    /**
     * Command code held as a signed short, so codes above 32767 would read as negative.
     */
    public final short type;
    /**
     * When built by PacketReader this holds the payload only, without the 12-byte header.
     */
    public final byte[] data;
}
