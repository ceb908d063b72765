/*
 * Parses a table of three-byte entries, a tag byte followed by a short, and works out from it
 * which record type codes to use, publishing them in the static courseRecords. indexOfType finds
 * an 'A'-tagged entry by its value. typeAt then reads a following entry and returns its value only
 * if that entry is tagged 'D', otherwise -1. A course block fills rt first, and the same rt then
 * takes the run, lap and track types. When required entries are missing, courseRecords stays null.
 * A table with no 1000 entry falls back on ProductDataRecord's static info.
 */
package com.jaltetix.packet.record;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.RecordTypes;

public final class RecordTypeTable extends Packet {

	public static RecordTypes courseRecords;
	RecordEntry[] entries;

	public RecordTypeTable(short type, byte[] data) {
		super(type, data);
		
		int len = data.length;
		// Integer division drops a trailing partial entry: 10 bytes give 3 entries built from
		// bytes 0–8.
		int count = len / 3;
		
		entries = new RecordEntry[count];
		
		for(int i=0; i < count; ++i) {
			int idx = i * 3;
			entries[i] = new RecordEntry(this, data[idx], ByteUtils.toShort(data[idx+1], data[idx+2]), (byte)0);
		}

		// Cleared before parsing so that a table which fails its checks leaves no earlier table's
		// result in place.
		courseRecords = null;

		RecordTypes rt = new RecordTypes();
		rt.courseType = -1; // -1: course disabled
		while(true) { // one-time block just to naturally add breaks
			// Without a 1006 entry the loop exits at once and courseType stays -1.
			int idx = indexOfType((short)1006);
			if(idx < 0)
				break;

			int ridx = idx + 1;
			rt.courseType = typeAt(ridx);
			AppLog.debug("course type is " + rt.courseType);

			idx = indexOfType((short)1007);
			if(idx < 0) {
				AppLog.warn("1007 not found - course disabled");
				rt.courseType = -1;
				break;
			}
			
			ridx = idx + 1;
			rt.courseNameType = typeAt(ridx);

			idx = indexOfType((short)1012);
			// This test is idx <= 0, so a 1012 match at index 0 also takes the 302 path.
			if(idx <= 0) {
				AppLog.debug("1012 not found - using 302");
				idx = indexOfType((short)302);
				if(idx < 0) {
					AppLog.warn("302 not found - course disabled");
					rt.courseType = -1;
					break;
				}
			}
			else {
				AppLog.debug("1012 found");
			}

			ridx = idx + 1;
			// The two entries after the match give the track type and then the lap type; the
			// post-increment moves ridx between the two reads.
			rt.courseTrackType = typeAt(ridx++);
			rt.courseLapType = typeAt(ridx);

			idx = indexOfType((short)1008);
			// This test is also idx <= 0, so a 1008 match at index 0 turns courses off.
			if(idx <= 0) {
				AppLog.warn("1008 not found - course disabled");
				rt.courseType = -1;
				break;
			}

			ridx = idx + 1;
			rt.courseDistanceType = typeAt(ridx);
			break;
		}
		
		// rt keeps whatever the course block set, so its course fields reach courseRecords only
		// through the run branch below.
		int idx = indexOfType((short)1000);
		if(idx < 0) {
			reportError(this, "can't find protocol A1000");
			// Needs a ProductDataRecord to have been parsed earlier. Otherwise getInfo returns null
			// and this throws.
			int model = ProductDataRecord.getInfo().productId;
			// Known product ids get a fixed set of types instead of values read from the table.
			// courseRecords becomes rt2, so the course fields in rt are not carried over.
			if(model == 484) {
				AppLog.warn("known model FR 205/305 - defaulting record types");
				RecordTypes rt2 = new RecordTypes();
				rt2.runRecordType = 1009;
				rt2.lapRecordType = 1015;
				rt2.trackHeaderRecordType = 311;
				rt2.trackRecordType = 304;
				courseRecords = rt2;
			}
			else if(model == 283) { // FR 301
				AppLog.warn("known model FR 301 - defaulting record types");
				RecordTypes rt2 = new RecordTypes();
				rt2.runRecordType = 1010;
				rt2.lapRecordType = 1001;
				rt2.trackHeaderRecordType = 311;
				rt2.trackRecordType = 303;
				courseRecords = rt2;
			}
			else if(model == 450) { // ED 305
				AppLog.warn("known model ED 305 - defaulting record types");
				RecordTypes rt2 = new RecordTypes();
				rt2.runRecordType = 1009;
				rt2.lapRecordType = 1011;
				rt2.trackHeaderRecordType = 311;
				rt2.trackRecordType = 304;
				courseRecords = rt2;
			} 
			else {
		    	RecordTypes rt2 = new RecordTypes();
		    	idx = indexOfType((short)301);
		    	if(idx < 0) {
		    		reportError(this, "can't find protocol A301");
		    	}
		    	else {
		    	    // Pre-increment reads the two entries right after the 301 match: the header
		    	    // type first, then the track type.
		    	    rt2.trackHeaderRecordType = typeAt(++idx);
		    	    rt2.trackRecordType = typeAt(++idx);
		    	    rt2.runRecordType = 0; // missing
		    	    rt2.lapRecordType = 0; // missing
		    	    courseRecords = rt2;
		    	}
		    }
		}
		else { // we have run enabled
			// The entry right after the 1000 match gives the run type.
			++idx;
			rt.runRecordType = typeAt(idx);
			
			idx = indexOfType((short)906);
			if(idx < 0) {
				reportError(this, "can't find protocol A906");
			}
			else {
				++idx;
				rt.lapRecordType = typeAt(idx);			

				idx = indexOfType((short)302);
				if(idx < 0) {
					reportError(this, "can't find protocol A302");
				}
				else {
					rt.trackHeaderRecordType = typeAt(++idx);
					rt.trackRecordType = typeAt(++idx);
					
					// A track type of 1018 is replaced by 304 before the checks below, so the
					// stored value is 304.
					if(rt.trackRecordType == 1018) {
						rt.trackRecordType = 304;
						AppLog.debug("remapping 1018 to 304");
					}

					// let's do a sanity check
					if(rt.runRecordType == -1) {
						reportError(this, "error on runRecordType");
					}
					else if(rt.lapRecordType == -1) {
						reportError(this, "error on lapRecordType");					
					}
					else if(rt.trackRecordType == -1) {
						reportError(this, "error on trackRecordType");					
					}
					else if(rt.trackHeaderRecordType == -1) {
						reportError(this, "error on trackHeaderRecordType");					
					}					
					else {
						// Reached only when all four types passed their -1 checks, meaning the
						// entry after each match was tagged 'D'.
						courseRecords = rt;
					}
				}
			}
		}

	}

	private short typeAt(int ridx) {
		RecordEntry rec = entries[ridx];
		// There is no bounds check: a match on the last entry puts ridx past the end and throws
		// ArrayIndexOutOfBoundsException.
		return (rec.type != (byte)'D' ? (short)-1 : rec.value);
	}

	private static void reportError(RecordTypeTable rtt, String msg) {
		AppLog.debug(msg);
		AppLog.debug("details:");
		AppLog.debug(rtt.toString());
	}

	private int indexOfType(short v) {
		int i = 0;
		for(RecordEntry re : entries) {
			// Only 'A'-tagged entries match, and the first match wins.
			if(re.type == (byte)'A' && re.value == v)
				return i;
			++i;
		}
		return -1;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		int len = entries.length;
		for(int i=0; i<len; ++i) {
			// Each entry is written as its tag character followed by its signed value, one per
			// line with CRLF, for example A1000.
			sb.append((char)entries[i].type).append(Short.valueOf(entries[i].value).toString()).append("\r\n");  
		}
		return sb.toString();	
	}
}
