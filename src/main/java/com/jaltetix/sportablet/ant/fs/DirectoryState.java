/*
 * Runs the directory step of an ANT-FS sync. It sends directory requests through a DirectoryParser
 * and passes each received burst to that parser. When the listing is complete it stores the files
 * in the shared TransferData. It then narrows the list with the database's filterNewRuns, or to
 * the single newest file under the lastAnt preference, and returns ReceiveFiles or Done. The
 * parser is created on the first request and reused for later chunks, and retry drops it so the
 * listing starts over.
 */
package com.jaltetix.sportablet.ant.fs;

import android.preference.PreferenceManager;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.e.ant.transfer.TransferData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

final class DirectoryState implements SyncState {
    public DirectoryState(AntFsLink owner, TransferData data, TransferListener cb) {
        this.owner = owner;
        this.data = data;
        listener = cb;
    }

    private void requestDirectory() throws AntRemoteException, AntServiceNotConnectedException {
        // A parser is built only when none exists. Later calls reuse it and just send the next
        // header, so the parts of the listing already received are kept between chunks.
        if (request == null) {
            owner.showStatus("requesting directory");
            String command = AppPreferences.getCommand(data.context);
            // getCommand has already trimmed and lower-cased the preference. The raw-export choice
            // is saved in data.rawExport so that StoreFilesState later follows the same mode.
            boolean isSpecialCase = command.equalsIgnoreCase("ata1");
            data.rawExport = isSpecialCase;
            request = new DirectoryParser(isSpecialCase);
        }
        AppLog.debug("req dir chunk");
        request.sendHeader(owner);
    }

    @Override
    public final SyncPhase handleResponse(Packet packet) {
        // Single packets never move this step forward; the listing arrives only through bursts.
        return SyncPhase.ReceiveDirectory;
    }

    @Override
    public final SyncPhase handleBurst(BurstAssembler burst) throws AntRemoteException, AntServiceNotConnectedException, IOException {
        // Each burst goes to the parser, and isComplete then tells whether the whole listing has
        // arrived or another chunk must be requested.
        request.readResponse(burst);
        SyncPhase next;
        if (request.isComplete()) {
            data.records = request.getFiles();

            listener.onMessage("found: " + data.records.size() + " activities");
            // In raw export mode every listed file is kept; otherwise only the records
            // filterNewRuns returns for this start time remain.
            if (!data.rawExport) {
                data.records = data.database.filterNewRuns(data.startTime, data.records);

                // with the "lastAnt" preference, keep only the most recent activity
                if (data.connected) {
                    if (PreferenceManager.getDefaultSharedPreferences(data.context).getBoolean("lastAnt", false)) {
                        ArrayList<FitFile> filtered = data.records;
                        if (filtered.size() > 0) {
                            // filtered is the same list as data.records, so the sort reorders it
                            // in place and index 0 holds the newest file. For example, times 10,
                            // 30 and 20 leave only the file at 30.
                            Collections.sort(filtered, new ActivityTimeComparator(this));
                            FitFile fmost = filtered.get(0);
                            filtered = new ArrayList<>();
                            filtered.add(fmost);
                        }
                        data.records = filtered;
                        AppLog.debug("only taking most recent");
                    }
                }
            }

            // If filtering leaves nothing, the sync ends without downloading any file.
            if (data.records.size() == 0) {
                next = SyncPhase.Done;
            } else {
                listener.onMessage(data.records.size() + " new activities");
                next = SyncPhase.ReceiveFiles;
            }
        } else {
            // The listing is still incomplete, so the header for the next chunk is sent and the
            // step stays in ReceiveDirectory.
            requestDirectory();
            next = SyncPhase.ReceiveDirectory;
        }
        return next;
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final SyncPhase advance() throws AntRemoteException, AntServiceNotConnectedException {
        // started makes sure the first request goes out once, even when advance is called again
        // while the step waits for bursts.
        if (!started) {
            started = true;
            requestDirectory();
        }
        return SyncPhase.ReceiveDirectory;
    }

    @Override
    public final void cleanup() {
    }

    @Override
    public final boolean expectsReply() {
        return false;
    }

    @Override
    public final void retry() throws AntRemoteException, AntServiceNotConnectedException {
        owner.showStatus("directory transfer failed - retry");
        AppLog.warn("directory transfer failed - retry");
        // With the parser cleared, requestDirectory builds a fresh one, so the whole listing is
        // requested again instead of just the last chunk.
        request = null;
        requestDirectory();
    }

    final AntFsLink owner;
    private TransferData data;
    private TransferListener listener;

    private DirectoryParser request;
    private boolean started;

}
