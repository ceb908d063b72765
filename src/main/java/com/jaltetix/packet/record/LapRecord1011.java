/*
 * Decodes a 43-byte lap layout into fields once, in the constructor, and answers the Values
 * accessors from them. A two-byte count sits at 0–1, bytes 2–3 are skipped, and 4–35 hold eight
 * four-byte ints and floats. Bytes 36–37 are a short and 38–42 are five single bytes. An array
 * shorter than 43 bytes throws ArrayIndexOutOfBoundsException.
 */
package com.jaltetix.packet.record;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.packet.value.Values;

public final class LapRecord1011 extends Packet implements Values {
	
	private short count;
	Timestamp timestamp;
	int totalTime;
	float distance;
	float speed;
	int calories;
	int maxSpeed;
	int avgSpeed;
	int cadence;
	short heartRate;
	private byte flagA;
	private byte flagB;
	private byte flagC;
	private byte altitude;
	private byte flagD;
	
	public LapRecord1011(short type, byte[] data) {
		super(type, data);
		count = ByteUtils.toShort(data[0], data[1]);
		// Offsets 2 and 3 are skipped, so the timestamp starts at byte 4.
		int millis =ByteUtils.toInt(data[4], data[5], data[6], data[7]); 
		timestamp = new Timestamp(millis);
		totalTime = ByteUtils.toInt(data[8], data[9], data[10], data[11]);
		distance = ByteUtils.toFloat(data[12], data[13], data[14], data[15]);
		speed    = ByteUtils.toFloat(data[16], data[17], data[18], data[19]);
		calories = ByteUtils.toInt(data[20], data[21], data[22], data[23]);
		maxSpeed = ByteUtils.toInt(data[24], data[25], data[26], data[27]);
		avgSpeed = ByteUtils.toInt(data[28], data[29], data[30], data[31]);
		cadence = ByteUtils.toInt(data[32], data[33], data[34], data[35]);
		heartRate = ByteUtils.toShort(data[36], data[37]);
		flagA    = data[38];
		flagB    = data[39];
		flagC    = data[40];
		altitude = data[41];
		flagD    = data[42];
		
		AppLog.debug("lap " + count + ", total time: " + totalTime + ", dist: " + distance);
	}

	@Override
	public final double getAltitude() {
		// Byte 41 is read unsigned here: the raw 0xff that turns isAutoLap false reads as 255.
		return altitude & 0xff;
	}

	@Override
	public final double getCadence() {
		return speed;
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final double getDistance() {
		// The int is divided by 100 in float arithmetic: a raw 12345 gives 123.45.
		return totalTime/100f;
	}

	@Override
	public final double getHeartRate() {
		// heartRate is a signed short, so two bytes encoding more than 32767 come out negative.
		return (double)heartRate;
	}

	@Override
	public final double getPower() {
		// The mask makes the flag unsigned, so a stored -1 reads as 255.
		return (flagB&0xff);
	}

	@Override
	public final double getSpeed()  {
		return distance;
	}

	@Override
	public final double getTemperature() {
		return ((int)flagA)&0xff;
	}

	@Override
	public final long getTicks() {
		return timestamp.getMillis();
	}

	// any value other than -1 in byte 41 marks an auto lap
	@Override
	public final boolean isAutoLap() {
		// The byte is sign-extended to int before the compare with the int literal 0xffffffff,
		// which is -1. A raw 0xff therefore matches and gives false, while a raw 0x00 gives true.
		return altitude!=0xffffffff;
	}

	@Override
	public final boolean isLapped() {
		// Any nonzero byte counts as set, negative ones included.
		return flagA!=0;
	}

	@Override
	public final boolean isPaused() {
		return flagB!=0;
	}

	@Override
	public final boolean isValid() {
		// Zero, negative values and NaN all give false.
		return speed>0;
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}
}
