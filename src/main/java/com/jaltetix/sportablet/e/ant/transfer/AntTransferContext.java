/*
 * Extends the shared transfer context with an atomic progress counter and a ProgressSink, which
 * AntWorkflow sets to itself.
 */
package com.jaltetix.sportablet.e.ant.transfer;

import com.jaltetix.sportablet.transfer.TransferContext;
import com.jaltetix.sportablet.ant.fs.ProgressSink;

import java.util.concurrent.atomic.AtomicInteger;

public class AntTransferContext extends TransferContext {
	public AtomicInteger progress;
	public ProgressSink workflow;
}
