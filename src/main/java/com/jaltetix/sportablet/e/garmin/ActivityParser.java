/*
 * Parses an activity from a byte array; ActivityReader skips the file on AbortException or any
 * other failure, counting it as an error.
 */
package com.jaltetix.sportablet.e.garmin;

import com.jaltetix.sportablet.transfer.AbortException;

import java.io.IOException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParserException;

public interface ActivityParser {
	void parse(byte[] data) throws AbortException, IOException, ParseException, XmlPullParserException;
}
