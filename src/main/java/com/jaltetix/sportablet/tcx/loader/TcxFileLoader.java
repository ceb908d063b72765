/*
 * Connects TCX files to ActivityReader: it registers with the label "TCX", and for each path it
 * returns a TcxActivityReader, which reads the header and compresses the file immediately.
 */
package com.jaltetix.sportablet.tcx.loader;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.e.garmin.storage.ActivityReader;
import com.jaltetix.sportablet.tcx.TcxActivityReader;

import java.io.IOException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParserException;

public final class TcxFileLoader extends ActivityReader {
    public TcxFileLoader(TransferContext aContext) {
        super(aContext, "TCX");
    }

    @Override
    protected final ActivityFile readActivity(String path) throws IOException,
            ParseException, XmlPullParserException {
        return new TcxActivityReader(path);
    }
}
