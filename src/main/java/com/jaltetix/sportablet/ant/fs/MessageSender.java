package com.jaltetix.sportablet.ant.fs;

public interface MessageSender
{
	void send(final byte[] msg) throws com.b.a.a.b, com.b.a.a.c;
}
