package com.jaltetix.sportablet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.Credentials;

import java.io.IOException;

public final class CredentialDao extends ActivityDatabase {
	public CredentialDao(Context context) throws IOException {
		super(context);
	}

	// Quotes a value as an SQL string literal.
	private static String quote(String value) {
		return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
	}

	public final Credentials queryDevice(String provider) {
		try {
			Credentials dbDevice = new Credentials();

			dbDevice.accountName = provider;
			String sql = "select uid, pwd from Credential where site = " + quote(provider);

			this.cursor = this.helper.query(sql);

			if (this.cursor.moveToFirst()) {
				AppLog.debug("credentials found");
				dbDevice.email = this.cursor.getString(0);
				dbDevice.password = this.cursor.getString(1);
			} else {
				AppLog.debug("credentials not found");
			}

			return dbDevice;
		} finally {
			this.closeCursor();
		}
	}

	public final void updateActivityType(Credentials provider) {
		ContentValues values = new ContentValues();
		values.put("site", provider.accountName);
		values.put("uid", provider.email);
		values.put("pwd", provider.password);

		String sql = "select ID from Credential where site = " + quote(provider.accountName);

		this.cursor = this.helper.query(sql);

		if (!this.cursor.moveToFirst()) {
			AppLog.debug("creating credentials in db");
			this.helper.insertRow("Credential", values);
		} else {
			AppLog.debug("site already in db - updating");
			long id = this.cursor.getLong(0);
			this.helper.updateRows("Credential", values, "ID = " + id);
		}
		
		this.closeCursor();
	}

	public final void updateDescription(Credentials dbActivityType) {
		this.helper.deleteRows("Credential", "site = " + quote(dbActivityType.accountName));
	}
}
