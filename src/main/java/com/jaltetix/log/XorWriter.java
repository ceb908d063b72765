/*
 * Writer wrapper that XORs each character with a repeating fixed key before passing it on. The key
 * position carries across write calls, so each character's output depends on how much was written
 * before it.
 */
package com.jaltetix.log;

import java.io.IOException;
import java.io.Writer;

public final class XorWriter extends Writer {
	private static final int KEY_LENGTH;

	static {
		String key = "what are you looking at, you loser. get lost";
		KEY_LENGTH = key.length();
	}

	private Writer out;
	private int keyIndex;

	public XorWriter(Writer writer) {
		out = writer;
		keyIndex = 0;
	}

	@Override
	public final void close() throws IOException {
		out.flush();
	}

	@Override
	public final void flush() throws IOException {
		out.flush();
	}

	@Override
	public final void write(char[] chr, int off, int len) throws IOException {
		String key = "what are you looking at, you loser. get lost";
		for (int i = 0; i < len; i++) {
			// Modifies the caller's array in place; after the last key character the index wraps
			// back to the first.
			chr[off + i] ^= key.charAt(keyIndex);
			keyIndex++;
			if (keyIndex >= KEY_LENGTH)
				keyIndex = 0;
		}
		out.write(chr, off, len);
	}
}
