/*
 * Wraps the TransferData of an ANT run as a TransferState, keeping a typed reference to it.
 */
package com.jaltetix.sportablet.e.ant.transfer;

import com.jaltetix.sportablet.transfer.TransferState;

public final class TransferTask extends TransferState {
	protected TransferData data;
	
	public TransferTask(TransferData data) {
		super(data);
		this.data = data;
	}
}
