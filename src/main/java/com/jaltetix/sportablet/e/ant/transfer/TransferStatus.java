/*
 * Adds stopped and failed flags, which AntWorkflow's poll loop reads to end a run.
 */
package com.jaltetix.sportablet.e.ant.transfer;

public class TransferStatus extends AntTransferContext {
	public boolean stopped;
	public boolean failed;
}
