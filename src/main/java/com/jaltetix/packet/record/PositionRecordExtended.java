/*
 * Decodes a fixed-layout byte record into a track point holding raw integer latitude and
 * longitude, a timestamp, float altitude, speed and heading, and an active flag. The parsing
 * constructor fills the fields that the getters read. setTimestamp keeps the timestamp field and
 * the packet's data bytes in step, and getCurrent hands out a reduced copy. Speed, cadence and
 * distance are reported as absent whatever the bytes hold.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Coordinates;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.packet.value.TrackPointValues;
import com.jaltetix.packet.value.TrackSource;

public final class PositionRecordExtended extends Packet implements TrackPointValues, TrackSource {

	public PositionRecordExtended(short type, byte[] bytes) {
		super(type, bytes);
	}

	/**
	 * Reads latitude from offsets 0-3, longitude 4-7, timestamp 8-11, altitude 12-15, speed 16-19
	 * and heading 20-23, and the flag from 24, so a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public PositionRecordExtended(byte[] bytes) {
		super((short) 34, bytes);
		int i = 0;
		latitude = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		longitude = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		int timestamp = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		this.timestamp = new Timestamp(timestamp);
		altitude = ByteUtils.toFloat(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		speed = ByteUtils.toFloat(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		heading = ByteUtils.toFloat(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		active = bytes[i] != 0;
	}

	// private copy constructor
	
	private PositionRecordExtended(PositionRecordExtended another) {
		// The copy keeps only the timestamp. Altitude 1E25 makes hasAltitude false, both
		// coordinates become Integer.MAX_VALUE, and active keeps its default false, so isReady on
		// the copy is false.
		super(another.type, new byte[0]);
		timestamp = another.timestamp;
		altitude = 1E25F;
		latitude = Integer.MAX_VALUE;
		longitude = Integer.MAX_VALUE;
	}

	@Override
	public final void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
		// The four encoded bytes go to offsets 8-11, the slot the parsing constructor reads the
		// timestamp from.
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
		// The raw integer is divided by a fixed factor without any range check, so hasPosition is
		// the test for a usable value.
		return latitude / 11.930464711111112;
	}

	@Override
	public double getLongitude() {
		return longitude / 11.930464711111112;
	}

	@Override
	public final boolean hasAltitude() {
		// Any value of 1E20 or more, such as the copy's 1E25 sentinel, and also NaN compare false
		// here and count as no altitude.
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
		return new PositionRecordExtended(this);
	}

	Timestamp timestamp;
	float altitude;
	int latitude;
	int longitude;
	float speed;
	float heading;
	boolean active;

}
