package com.jaltetix.sportablet.ant.fs;

public final class BeaconMessage extends MessageBase
{
	public boolean hasDataPending;
	public boolean requestFlag;
	public boolean bit7Set;
	public int deviceState;
	public byte periodIndex;
	public byte[] serialNumber;

	public BeaconMessage()
	{
		this.serialNumber = new byte[4];
	}

	/**
	 * Needs at least 11 bytes: id in byte 3, status bits in byte 4, state in the low nibble of
	 * byte 5, serial in bytes 7-10. Example: status 0x33 sets data pending and request flag, with
	 * periodIndex 3.
	 */
	public final boolean parseBeacon(byte[] msg)
	{
		// OK, here we check the msg id - just one
		boolean isBeacon = msg[3] == 0x43;
		if (isBeacon)
		{
			// parse
			byte state = msg[4];

			hasDataPending = ((state & 0x20) != 0);
			requestFlag = ((state & 0x10) != 0);
			bit7Set = ((state & ~0x7F) != 0);

			// TODO define ints
			periodIndex = (byte) (state & 0x7);

			deviceState = msg[5] & 0xf;

			// low byte first (little-endian)
			serialNumber[0] = msg[7];
			serialNumber[1] = msg[8];
			serialNumber[2] = msg[9];
			serialNumber[3] = msg[10];
		}

		return isBeacon;
	}

} // BeaconMessage
