/*
 * Sink for raw ANT-FS message bytes; FileDownload.sendHeader hands its request to it.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;

public interface MessageSender
{
	void send(final byte[] msg) throws AntRemoteException, AntServiceNotConnectedException;
}
