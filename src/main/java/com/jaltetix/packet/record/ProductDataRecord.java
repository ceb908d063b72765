package com.jaltetix.packet.record;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.workout.DeviceInfo;

import java.util.LinkedList;

/**
 * Device product data: a 2-byte product id, a 2-byte software version, then zero-terminated text
 * lines.
 */
public final class ProductDataRecord extends Packet {

	private static DeviceInfo info;

	public ProductDataRecord(short type, byte[] data) {
		super(type, data);
		
		// info is static, so each new record replaces the DeviceInfo that every caller of getInfo
		// sees.
		info = new DeviceInfo();
		// With exactly 4 bytes the loop never runs and lines stays empty.
		int len = data.length;
		int offset = 0;
		// A 4-byte header of version then flags. An array shorter than 4 bytes throws.
		info.productId = ByteUtils.toShort(data[offset], data[offset+1]);
		offset+=2; 
		info.softwareVersion = ByteUtils.toShort(data[offset], data[offset+1]);
		offset+=2;
		info.lines = new LinkedList<String>();
		
		int startOffset = offset;
		// Splits the rest into zero-terminated strings. The last string may lack its terminator,
		// and empty strings between two zeros are kept.
		while(offset < len) {
			while(offset < len && data[offset] != 0)
				++offset;
			String line = ByteUtils.readString(data,  startOffset, offset);
			info.lines.add(line);
			
			// This steps past the terminator, so a final zero ends the loop without adding an
			// empty line.
			startOffset = ++offset;
		}
	}

	/**
	 * Returns null until a ProductDataRecord has been built.
	 */
	public static DeviceInfo getInfo() {
		return info;
	}
}
