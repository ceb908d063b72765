/*
 * TCX variant of the file import step: it drains the "TCX" queue built by ActivityListStep and
 * reads each file with TcxActivityReader, whose XML and date errors FileImportTask catches and
 * skips.
 */
package com.jaltetix.sportablet.e.fileimport;

import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.transfer.TransferContext;

import java.io.IOException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParserException;

public final class TcxImportTask extends FileImportTask {

	public TcxImportTask(TransferContext context) {
		super(context, "TCX");
	}

	@Override
	protected final ActivityFile createReader(String filepath) throws IOException, ParseException, XmlPullParserException {
		return new TcxActivityReader(filepath);
	}

}
