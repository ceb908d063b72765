/*
 * Wraps a LapData deserialized from the packet bytes and answers the Values accessors from it,
 * returning constants for the measures LapData does not hold. getTicks, getSpeed and getDistance
 * read startTime, distance and duration, and isValid always returns false.
 */
package com.jaltetix.packet.record;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Values;

public final class SerializedLap extends Packet implements Values {
	
	private LapData lapData;
	
	public SerializedLap(short type, byte[] data) {
		super(type, data);
		// If deserialization fails, the error is logged and the lap reads as an empty one.
		try {
			// fromBytes accepts only the LapData class, so bytes carrying any other class end in
			// the catch below.
			lapData = LapData.fromBytes(data);
		} catch (Exception e) {
			AppLog.error("can't deserialize LapD0000 data");
			// The fallback LapData has every field at zero, so getTicks, getSpeed and getDistance
			// all return 0.
			lapData = new LapData();
		}
	}

	@Override
	public final double getAltitude() {
		// Altitude gives -1 while the other measures with no data return 0.
		return -1;
	}

	@Override
	public final double getCadence() {
		return 0;
	}

	@Override
	public final int getCount() {
		return 0;
	}

	@Override
	public final double getDistance() {
		return lapData.duration/100f;
	}

	@Override
	public final double getHeartRate() {
		return 0;
	}

	@Override
	public final double getPower() {
		return 0;
	}

	@Override
	public final double getSpeed()  {
		return lapData.distance;
	}

	@Override
	public final double getTemperature() {
		return 0;
	}

	@Override
	public final long getTicks() {
		return lapData.startTime;
	}

	@Override
	public final boolean isAutoLap() {
		return false;
	}

	@Override
	public final boolean isLapped() {
		return false;
	}

	@Override
	public final boolean isPaused() {
		return false;
	}

	@Override
	public final boolean isValid() {
		return false;
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}	

}
