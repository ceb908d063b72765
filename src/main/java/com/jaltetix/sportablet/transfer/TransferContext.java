/*
 * Holds mutable state shared by the steps of a transfer: the Android context, the database, the
 * start time, counters, and the aborted flag that TransferState.abort sets.
 */
package com.jaltetix.sportablet.transfer;

import android.content.Context;

import com.jaltetix.sportablet.database.ActivityDatabase;

public class TransferContext {
    public Context context;
    public ActivityDatabase database;

    public long startTime;
    public int count;
    public int newActivityCount;
    public boolean aborted;
}
