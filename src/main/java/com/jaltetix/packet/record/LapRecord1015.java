/*
 * Decodes its lap bytes into fields once, in the constructor, and answers the Values accessors
 * from those fields. Multi-byte values go through ByteUtils. Single-byte flags are kept raw and
 * masked to 0–255 wherever they are returned as numbers. The original array is handed back
 * unchanged by getBytes.
 */
package com.jaltetix.packet.record;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.packet.value.Values;

/**
 * Same 43-byte layout and accessors as LapRecord1011. Arrays shorter than 43 bytes throw
 * ArrayIndexOutOfBoundsException.
 */
public final class LapRecord1015 extends Packet implements Values {
	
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
	
	public LapRecord1015(short type, byte[] data) {
		super(type, data);
		count = ByteUtils.toShort(data[0], data[1]);
		// data[2], data[3] are not used
		int millis =ByteUtils.toInt(data[4], data[5], data[6], data[7]); 
		// The four bytes at 4–7 become a Timestamp; getTicks returns its millis.
		timestamp = new Timestamp(millis);
		totalTime = ByteUtils.toInt(data[8], data[9], data[10], data[11]);
		distance = ByteUtils.toFloat(data[12], data[13], data[14], data[15]);
		speed    = ByteUtils.toFloat(data[16], data[17], data[18], data[19]);
		calories = ByteUtils.toInt(data[20], data[21], data[22], data[23]);		
		maxSpeed = ByteUtils.toInt(data[24], data[25], data[26], data[27]);
		avgSpeed = ByteUtils.toInt(data[28], data[29], data[30], data[31]);
		cadence = ByteUtils.toInt(data[32], data[33], data[34], data[35]);
		// The heart-rate short is signed, so two bytes encoding more than 32767 read back as
		// negative.
		heartRate = ByteUtils.toShort(data[36], data[37]);
		flagA     = data[38];
		flagB     = data[39];
		flagC     = data[40];
		altitude = data[41];
		flagD    = data[42];
		
		AppLog.debug("lap " + count + ", total time: " + totalTime + ", dist: " + distance);
	}

	@Override
	public final double getAltitude() {
		// The mask reads byte 41 unsigned, so the raw 0xff that makes isAutoLap false shows here
		// as 255.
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
		// The int is divided by 100 in float arithmetic, so a raw 12345 reads as 123.45.
		return totalTime/100f;
	}

	@Override
	public final double getHeartRate() {
		return (double)heartRate;
	}

	@Override
	public final double getPower() {
		// Masking makes the byte unsigned: a stored -1 reads as 255.
		return flagB & 0xff;
	}

	@Override
	public final double getSpeed()  {
		return distance;		
	}

	@Override
	public final double getTemperature() {
		// The int cast keeps the sign and the mask removes it, so -56 becomes 200.
		return ((int)flagA)&0xff;
	}

	@Override
	public final long getTicks() {
		return timestamp.getMillis();
	}

	// any value other than -1 in byte 41 marks an auto lap
	@Override
	public final boolean isAutoLap()     {
		// Byte 41 is sign-extended before the compare with 0xffffffff, an int equal to -1, so a
		// raw 0xff gives false and a raw 0x00 gives true.
		return altitude!=0xffffffff;
	}

	@Override
	public final boolean isLapped()        {
		// Any nonzero byte, negative ones included, counts as set.
		return flagA!=0;
	}

	@Override
	public final boolean isPaused() {
		return flagB!=0;
	}

	@Override
	public final boolean isValid()       {
		// Zero, negative values and NaN all give false.
		return speed>0;
	}

	@Override
	public final byte[] getBytes() {
		return data;
	}
}
