/*
 * Decodes a fixed lap layout of at least 41 bytes into fields once, in the constructor, and
 * answers the Values accessors from those fields. Bytes 0–35 are nine four-byte ints and floats
 * decoded with ByteUtils, 36–37 are a short, and 38–40 are three single-byte flags. An array
 * shorter than 41 bytes throws ArrayIndexOutOfBoundsException while it is being read. The raw
 * array stays available through getBytes.
 */
package com.jaltetix.packet.record;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.packet.value.Values;

public final class LapRecord1001 extends Packet implements Values {
	
	int lap;
	Timestamp lapDuration;
	int totalTime;
	float distance;
	float speed;
	int maxSpeed;
	int heartRate;
	int cadence;
	int altitude;
	short calories;
	private byte flagA;
	private byte flagB;
	private byte flagC;
	
	public LapRecord1001(short type, byte[] data) {
		super(type, data);
		lap = ByteUtils.toInt(data[0], data[1], data[2], data[3]);
		int timestamp = ByteUtils.toInt(data[4], data[5], data[6], data[7]);
		// The four bytes at 4–7 become a Timestamp, and getTicks later returns its millis.
		lapDuration = new Timestamp(timestamp);
		totalTime = ByteUtils.toInt(data[8], data[9], data[10], data[11]);
		distance = ByteUtils.toFloat(data[12], data[13], data[14], data[15]);
		speed    = ByteUtils.toFloat(data[16], data[17], data[18], data[19]);
		maxSpeed = ByteUtils.toInt(data[20], data[21], data[22], data[23]);
		heartRate = ByteUtils.toInt(data[24], data[25], data[26], data[27]);
		cadence = ByteUtils.toInt(data[28], data[29], data[30], data[31]);
		altitude = ByteUtils.toInt(data[32], data[33], data[34], data[35]);
		calories = ByteUtils.toShort(data[36], data[37]);
		flagA    = data[38];
		flagB    = data[39];
		flagC    = data[40];
		AppLog.debug("lap " + lap + ", total time: " + totalTime + ", dist: " + distance);
	}

	@Override
	public final double getAltitude() {
		return -1;
	}

	@Override
	public final double getCadence() {
		return speed;
	}

	@Override
	public final int getCount() {
		return lap;
	}

	@Override
	public final double getDistance() {
		// The int is divided by 100 in float arithmetic, so a raw 12345 reads as 123.45.
		return totalTime/100f;
	}

	@Override
	public final double getHeartRate() {
		return calories;
	}

	@Override
	public final double getPower() {
		// Masking with 0xff reads the flag byte as unsigned, so a stored -1 gives 255 rather than
		// -1.
		return (flagB&0xff);
	}

	@Override
	public final double getSpeed()  {
		return distance;
	}

	@Override
	public final double getTemperature() {
		// The int cast keeps the sign, and the mask then drops it: a stored -56 reads as 200.
		return ((int)flagA)&0xff;
	}

	@Override
	public final long getTicks() {
		return lapDuration.getMillis();
	}

	@Override
	public final boolean isAutoLap() {
		return false;
	}

	@Override
	public final boolean isLapped() {
		// Any nonzero byte counts as set, negative values included.
		return flagA!=0;
	}

	@Override
	public final boolean isPaused() {
		return flagB!=0;
	}

	@Override
	public final boolean isValid() {
		// Only a strictly positive float at bytes 16–19 passes; zero, negative values and NaN all
		// give false.
		return speed>0;
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}	
}
