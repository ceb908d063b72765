package com.jaltetix.sportablet.e.ant.transfer;

import com.jaltetix.sportablet.ant.fs.FitFile;

import java.util.ArrayList;

/**
 * Single mutable state object shared by the ANT workflow, link and slave session.
 */
public final class TransferData extends TransferStatus {
	public boolean connected;
	public ArrayList<FitFile> records;
	// set when the sync is over; ends the workflow's polling loop like stopped
	public boolean finished;
	// the "ata1" command: downloaded files are kept as gzipped copies, not imported
	public boolean rawExport;

	public boolean aborted2;
}
