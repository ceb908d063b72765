/*
 * Holds one track point as a 23-byte record, created either from degree values or parsed from
 * received bytes. Both constructors use the same offsets: latitude 0, longitude 4, timestamp 8-11,
 * altitude 12, a float at 16, single bytes at 20 and 21, and a flag at 22. The float at offset 16
 * answers the speed getters. The bytes at 20 and 21 answer the distance and cadence getters.
 * setTimestamp later rewrites offsets 8-11 in place.
 */
package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Coordinates;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.packet.value.TrackPointValues;
import com.jaltetix.sportablet.workout.geo.GeoConversion;

/**
 * G.P.S. point
 *
 */
public final class PositionRecordSignal extends Packet implements TrackPointValues {

	/**
	 * Converts degrees through GeoConversion, then writes every field into a fresh 23-byte array.
	 * The two single bytes start at zero and the flag at false, so a built record reports no
	 * distance and a cadence of 0.
	 */
	public PositionRecordSignal(double duration, double distance, double latitude, double longitude, double altitude) {
		super((short) 34, new byte[23]);
		this.latitude = GeoConversion.degreesToInt(latitude);
		this.longitude = GeoConversion.degreesToInt(longitude);
		this.timestamp = new Timestamp(duration);
		this.altitude =  (float)altitude;
		this.distance =  (float)distance;
		this.signalStrength = 0;
		this.batteryLevel = 0;
		this.ready = false;
		ByteUtils.writeInt(data, 0, this.latitude);
		ByteUtils.writeInt(data, 4, this.longitude);
		byte[] timeStamp = this.timestamp.toFitBytes();
		data[8] = timeStamp[0];
		data[9] = timeStamp[1];
		data[10] = timeStamp[2];
		data[11] = timeStamp[3];
		ByteUtils.writeFloat(data, 12, this.altitude);
		ByteUtils.writeFloat(data, 16, this.distance);
		data[20] = signalStrength;
		data[21] = batteryLevel;
		data[22] = (byte)(ready ? 1 : 0);
	}
	
	/**
	 * With this constructor, every field keeps its Java default: timestamp is null and the numbers
	 * are zero.
	 */
	public PositionRecordSignal(short type, byte[] bytes) {
		super(type, bytes);
	}

	/**
	 * The array needs at least 23 bytes; the flag comes from offset 22.
	 */
	public PositionRecordSignal(byte[] bytes) {
		super((short) 34, bytes);
		int i = 0;
		latitude = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		longitude = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		int timestamp = ByteUtils.toInt(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		this.timestamp = new Timestamp(timestamp);
		altitude = ByteUtils.toFloat(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		distance = ByteUtils.toFloat(bytes[i++], bytes[i++], bytes[i++], bytes[i++]);
		signalStrength = bytes[i++];
		batteryLevel = bytes[i++];
		ready = bytes[i] != 0;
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
	public final boolean hasSpeed() {
		return distance < 1E20;
	}

	@Override
	public final double getSpeed() {
		return distance;
	}

	@Override
	public boolean hasCadence() {
		// (byte)255 is -1 as a signed byte, so only a raw 0xFF marks the value as absent.
		return batteryLevel != (byte)255;
	}

	@Override
	public double getCadence() {
		// Masking turns the signed byte into the range 0-255, so a stored -56 reads as 200.
		return batteryLevel & 0xFF;
	}

	@Override
	public boolean hasDistance() {
		// A zero byte is taken as absent.
		return signalStrength != 0;
	}

	@Override
	public double getDistance() {
		return signalStrength & 0xFF;
	}

	Timestamp timestamp;
	float altitude;
	int latitude;
	int longitude;
	float distance;
	private byte signalStrength;
	private byte batteryLevel;
	boolean ready;
}
