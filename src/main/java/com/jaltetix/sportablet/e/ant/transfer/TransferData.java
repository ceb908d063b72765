package com.jaltetix.sportablet.e.ant.transfer;

import java.util.ArrayList;

/**
 * Single mutable state object shared by the ANT workflow, link and slave session.
 */
public final class TransferData extends TransferStatus {
	public boolean connected;
	public ArrayList records;

	public boolean aborted2;
}
