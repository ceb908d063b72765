/*
 * FIT variant of the file import step: it drains the "FIT" queue and reads each file with
 * FitActivity, handing failures back to FileImportTask.
 */
package com.jaltetix.sportablet.e.fileimport;

import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.transfer.TransferContext;

import java.io.IOException;

public final class FitImportTask extends FileImportTask {

	public FitImportTask(TransferContext context) {
		super(context, "FIT");
	}

	@Override
	protected final ActivityFile createReader(String filepath) throws IOException {
		return new FitActivity(filepath);
	}

}
