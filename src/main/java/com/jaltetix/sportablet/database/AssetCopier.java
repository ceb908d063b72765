/*
 * Copies a named asset to a filesystem path in 2 KB chunks, overwriting the target file; both
 * streams are closed in finally.
 */
package com.jaltetix.sportablet.database;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetCopier {
	private Context context;

	public AssetCopier(Context context) {
		this.context = context;
	}

	public final void copyAsset(String name, String path) throws IOException {
		int size;
		byte[] buffer = new byte[2048];

		InputStream inputStream = this.context.getAssets().open(name);
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(path);

			// Stops when read returns -1 at end of stream (or 0).
			while ((size = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, size);
			}

			outputStream.flush();
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			inputStream.close();
		}
	}
}
