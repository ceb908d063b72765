/*
 * Wraps SQLiteOpenHelper, notes whether the framework created or upgraded the database during an
 * open, and offers thin helpers over getWritableDatabase for SQL, row changes and transactions.
 * syncDatabaseFile must run before other use. When the stored command is "idb", it first
 * overwrites the database file with import.db from external storage, then opens the database. If
 * onCreate fired during that open, it replaces the new empty file with the bundled asset of the
 * same name and reopens it. For "dumpdb", it copies the file to export.db. Each command is cleared
 * only after its copy completes.
 */
package com.jaltetix.sportablet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.jaltetix.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class AppDatabase extends SQLiteOpenHelper {
    /**
     * Set by onCreate and reset at the start of syncDatabaseFile, so it reflects only the open
     * made there.
     */
    private boolean created;
    /**
     * Set with oldVersion by onUpgrade and read by callers through wasUpgraded and getOldVersion.
     */
    private boolean upgraded;
    private int oldVersion;
    /**
     * Absolute database file path from getDatabasePath; import, asset copy and export all work on
     * this file directly.
     */
    private String path;
    private String name;
    private final Context context;

    public AppDatabase(Context context, String name, int dbVersion) {
        super(context, name, null, dbVersion);
        this.name = name;

        File dbFile = context.getDatabasePath(this.name);
        this.path = dbFile.getAbsolutePath();
        this.context = context;
    }

    /**
     * where is raw SQL with no bound arguments; returns the number of rows changed.
     */
    public final int updateRows(String table, ContentValues values, String where) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.update(table, values, where, null);
    }

    /**
     * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
     */
    public final long insertRow(String table, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.insert(table, null, values);
    }

    /**
     * Flags are cleared before the open below so only callbacks from this call set them.
     */
    public final void syncDatabaseFile() throws IOException {
        this.created = false;
        this.upgraded = false;

        if (AppPreferences.getCommand(this.context).equals("idb")) {
            File sdcardDirectory = new File(Environment.getExternalStorageDirectory(), "");
            File importDbFile = new File(sdcardDirectory, "import.db");

            // A missing source only shows a toast; the command stays stored, so the import is
            // tried again on the next call.
            if (!importDbFile.exists()) {
                final Toast toast = Toast.makeText(this.context, "source db not found", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                File dbFile = new File(path);
                // createNewFile does nothing if the file exists; the output stream below truncates
                // it either way before the copy.
                dbFile.createNewFile();

                FileInputStream istream = new FileInputStream(importDbFile);
                FileChannel src = istream.getChannel();
                FileOutputStream ostream = new FileOutputStream(dbFile);
                FileChannel dst = ostream.getChannel();

                try {
                    src.transferTo(0, src.size(), dst);
                } finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                    istream.close();
                    ostream.close();
                }

                Toast toast = Toast.makeText(this.context, "db imported", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

                AppPreferences.clearCommand(this.context);
            }
        }

        // Opening here is what fires onCreate or onUpgrade and sets the flags tested next.
        this.getWritableDatabase();

        if (this.created) {
            // The helper is closed before the asset overwrites the file, then opened, closed and
            // opened again on the copied file. If the asset's stored version is below dbVersion,
            // that reopen also triggers onUpgrade.
            this.close();
            (new AssetCopier(this.context)).copyAsset(this.name, this.path);
            this.getWritableDatabase().close();
            this.getWritableDatabase();
        }

        if (AppPreferences.getCommand(this.context).equals("dumpdb")) {
            File dbFile = new File(path);
            File sdcardDirectory = new File(Environment.getExternalStorageDirectory(), "");
            if (!sdcardDirectory.exists()) {
                sdcardDirectory.mkdirs();
            }

            File exportDbFile = new File(sdcardDirectory, "export.db");
            exportDbFile.createNewFile();

            FileInputStream istream = new FileInputStream(dbFile);
            FileChannel src = istream.getChannel();
            FileOutputStream ostream = null;
            FileChannel dst = null;

            try {
                ostream = new FileOutputStream(exportDbFile);
                dst = ostream.getChannel();
                src.transferTo(0, src.size(), dst);
            } finally {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
                istream.close();
                if (ostream != null) {
                    ostream.close();
                }
            }

            // Registers the exported file with the media scanner so it becomes visible outside the
            // app.
            MediaScannerConnection.scanFile(
                this.context,
                new String[] {
                    exportDbFile.getAbsolutePath()
                },
                null, null);

            Toast toast = Toast.makeText(this.context, "db exported: " + exportDbFile.getAbsolutePath(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();

            AppPreferences.clearCommand(this.context);
        }
    }

    public final void execute(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }

    public final void deleteRows(String table, String where) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, where, null);
    }

    /**
     * Uses rawQuery with no bound arguments; the caller owns the returned cursor and must close
     * it.
     */
    public final Cursor query(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(sql, null);
    }

    public final boolean wasUpgraded() {
        return this.upgraded;
    }

    public final int getOldVersion() {
        return this.oldVersion;
    }

    /**
     * Pair with markTransactionSuccessful and endTx; endTx commits only if
     * markTransactionSuccessful was called first.
     */
    public final void beginTx() {
        this.getWritableDatabase().beginTransaction();
    }

    public final void markTransactionSuccessful() {
        this.getWritableDatabase().setTransactionSuccessful();
    }

    public final void endTx() {
        this.getWritableDatabase().endTransaction();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppLog.debug("creating db");
        this.created = true;
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        AppLog.debug("opening db");
        super.onOpen(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug("updating db");
        this.upgraded = true;
        this.oldVersion = oldVersion;
    }
}
