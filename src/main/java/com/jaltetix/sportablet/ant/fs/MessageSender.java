package com.jaltetix.sportablet.ant.fs;

import com.antlink.radio.errors.RadioCommandException;
import com.antlink.radio.errors.RadioNotConnectedException;

public interface MessageSender
{
	void send(final byte[] msg) throws RadioCommandException, RadioNotConnectedException;
}
