/*
 * Decodes a byte record into a track point holding raw integer latitude and longitude, a
 * timestamp, float altitude and speed, and an active flag. The parsing constructor fills the
 * fields that the getters use. setTimestamp rewrites both the field and the packet's data bytes,
 * and getCurrent returns a reduced copy. Speed, cadence and distance always report absent, even
 * though a speed float is parsed.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Coordinates;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.packet.value.TrackPointValues;
import com.jaltetix.packet.value.TrackSource;

public final class PositionRecordFlagged extends Packet implements TrackPointValues, TrackSource {

	public PositionRecordFlagged(short type, byte[] bytes) {
		super(type, bytes);
	}

	/**
	 * The layout is latitude at 0-3, longitude 4-7, timestamp 8-11, altitude 12-15, speed 16-19
	 * and the flag byte at 20, so at least 21 bytes are needed or indexing throws.
	 */
	public PositionRecordFlagged(byte[] bytes) {
		super((short) 34, bytes);
		int i = 0;
		latitude = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		longitude = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		int timestamp = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		this.timestamp = new Timestamp(timestamp);
		altitude = ByteUtils.toFloat(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		speed = ByteUtils.toFloat(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		active = bytes[i] != 0;
	}

	// private copy constructor
	
	private PositionRecordFlagged(PositionRecordFlagged another) {
		// Only the timestamp is carried over. The altitude sentinel 1E25 fails hasAltitude, the
		// coordinates are set to Integer.MAX_VALUE, and active stays false, so the copy is never
		// ready.
		super(another.type, new byte[0]);
		timestamp = another.timestamp;
		altitude = 1E25F;
		latitude = Integer.MAX_VALUE;
		longitude = Integer.MAX_VALUE;
	}

	@Override
	public final void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
		// Writing offsets 8-11 keeps the data array consistent with where the parsing constructor
		// found the timestamp.
		byte[] timeStamp = timestamp.toFitBytes();
		data[8] = timeStamp[0];
		data[9] = timeStamp[1];
		data[10] = timeStamp[2];
		data[11] = timeStamp[3];
	}

	@Override
	public boolean hasPosition() {
		return Coordinates.isValid(latitude, longitude);
	}

	@Override
	public double getLatitude() {
		return latitude / 11.930464711111112;
	}

	@Override
	public double getLongitude() {
		return longitude / 11.930464711111112;
	}

	@Override
	public final boolean hasAltitude() {
		// Altitudes of 1E20 and above, and NaN, fail this comparison and are treated as missing.
		return altitude < 1E20;
	}
	
	@Override
	public final double getAltitude() {
		return altitude;
	}	

	@Override
	public Timestamp getTime() {
		return timestamp;
	}

	@Override
	public boolean hasSpeed() {
		return false;
	}
	
	@Override
	public double getSpeed() {
		return 1E25;
	}

	@Override
	public boolean hasCadence() {
		return false;
	}

	@Override
	public double getCadence() {
		return 255.0;
	}

	@Override
	public boolean hasDistance() {
		return false;
	}

	@Override
	public double getDistance() {
		return 0;
	}

	@Override
	public boolean isReady() {
		return active;
	}

	@Override
	public TrackPointValues getCurrent() {
		return new PositionRecordFlagged(this);
	}

	Timestamp timestamp;
	float altitude;
	int latitude;
	int longitude;
	float speed;
	boolean active;

}
