/*
 * Reads, upserts and deletes the stored login for a site in the Credential table, through the
 * helper and cursor inherited from ActivityDatabase.
 */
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
		// A null becomes the text 'null' rather than SQL NULL, so a null site matches a row whose
		// site is the string "null".
		return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
	}

	/**
	 * Always returns a Credentials with accountName set. When no row exists, email and password
	 * keep their defaults. The cursor is closed in finally.
	 */
	public final Credentials loadCredentials(String site) {
		try {
			Credentials credentials = new Credentials();

			credentials.accountName = site;
			String sql = "select uid, pwd from Credential where site = " + quote(site);

			this.cursor = this.helper.query(sql);

			if (this.cursor.moveToFirst()) {
				AppLog.debug("credentials found");
				credentials.email = this.cursor.getString(0);
				credentials.password = this.cursor.getString(1);
			} else {
				AppLog.debug("credentials not found");
			}

			return credentials;
		} finally {
			this.closeCursor();
		}
	}

	public final void saveCredentials(Credentials credentials) {
		ContentValues values = new ContentValues();
		values.put("site", credentials.accountName);
		values.put("uid", credentials.email);
		values.put("pwd", credentials.password);

		// Upsert keyed by site: an existing row's ID is looked up first; if there is none, a row
		// is inserted, otherwise that row is updated by ID. If several rows share a site, only the
		// first one returned is updated.
		String sql = "select ID from Credential where site = " + quote(credentials.accountName);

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

	public final void deleteCredentials(Credentials credentials) {
		// Removes every row for the account's site.
		this.helper.deleteRows("Credential", "site = " + quote(credentials.accountName));
	}
}
