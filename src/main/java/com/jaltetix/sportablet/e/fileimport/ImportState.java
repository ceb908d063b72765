/*
 * Shared state of one import run: the scanned folder, per-extension queues of new filenames, and
 * progress counters.
 */
package com.jaltetix.sportablet.e.fileimport;

import com.jaltetix.sportablet.transfer.TransferContext;

import java.io.File;
import java.util.HashMap;

public final class ImportState extends TransferContext {
	public File directory;
	public int totalActivities;
	public int importedCount;
	public HashMap activityFiles;
}
