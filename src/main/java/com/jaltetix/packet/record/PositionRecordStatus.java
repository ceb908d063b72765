/*
 * Decodes a byte record into a track point with raw integer latitude and longitude, a timestamp, a
 * float altitude and a single status byte. The status byte alone drives the distance getters.
 * Speed and cadence always report absent, and setTimestamp writes a new timestamp both to the
 * field and to offsets 8-11 of the packet data.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Coordinates;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.packet.value.TrackPointValues;

public final class PositionRecordStatus extends Packet implements TrackPointValues {

	private byte status;

	public PositionRecordStatus(short type, byte[] bytes) {
		super(type, bytes);
	}

	/**
	 * Reads offsets 0-15 as four 4-byte values and the status from offset 16, so 17 bytes are
	 * needed at minimum.
	 */
	public PositionRecordStatus(byte[] bytes) {
		super((short) 34, bytes);
		int i = 0;
		latitude = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		longitude = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		int timestamp = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		// The timestamp is stored as a Timestamp object, while setTimestamp later re-encodes one
		// through toFitBytes.
		this.timestamp = new Timestamp(timestamp);
		altitude = ByteUtils.toFloat(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		status = bytes[i];
	}

	@Override
	public final void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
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
		// A status byte of zero means no distance.
		return status != 0;
	}

	@Override
	public double getDistance() {
		// Masking gives an unsigned value, so a stored byte of -2 yields 254 rather than a
		// negative distance.
		return status & 0xFF;
	}

	Timestamp timestamp;
	float altitude;
	int latitude;
	int longitude;
}
