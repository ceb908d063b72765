/*
 * Base of every import step; the context must be an ImportState, since the constructor casts it
 * for subclasses to use as state.
 */
package com.jaltetix.sportablet.e.fileimport;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.transfer.TransferState;

public abstract class ImportStep extends TransferState {
	protected ImportState state;
	
	public ImportStep(TransferContext context) {
		super(context);
		state = (ImportState) context;
	}

	public abstract void runStep();
}
