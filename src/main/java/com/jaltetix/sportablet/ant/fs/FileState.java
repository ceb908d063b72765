/*
 * Downloads the files in data.records one after another, each through its own FileDownload. It
 * sends chunk requests and passes each received burst to the current download. index counts the
 * files already started, so it is one past the file in progress, and when the last file is
 * complete the phase becomes StoreFiles. retry resends the current chunk request, or discards the
 * file and starts it again once the failure count reaches five.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.e.ant.transfer.TransferData;

import java.io.IOException;

final class FileState implements SyncState {
    public FileState(AntFsLink owner, TransferData data, TransferListener cb) {
        this.owner = owner;
        this.data = data;
        listener = cb;
    }

    private void requestChunk() throws AntRemoteException, AntServiceNotConnectedException {
        // A new download starts when none exists or the current file is finished; otherwise the
        // same download asks for its next chunk.
        if (request == null || request.isComplete()) {
            FitFile file = data.records.get(index);
            request = new FileDownload(file, data.context);
            index++;
            reportChunkProgress();
        }
        AppLog.debug("req file chunk");
        request.sendHeader(owner);
    }

    private void reportChunkProgress() {
        // The maximum is twice the file count because StoreFilesState continues on the same scale.
        // With 3 files, starting the second one shows 2 of 6.
        listener.onProgress("reading activity " + index, index, data.records.size() * 2);
    }

    @Override
    public final SyncPhase handleResponse(Packet packet) {
        return SyncPhase.ReceiveFiles;
    }

    @Override
    public final SyncPhase handleBurst(BurstAssembler burst) throws AntRemoteException, AntServiceNotConnectedException, IOException {
        // Earlier failures replaced the status text, so after a good chunk the progress is shown
        // again. The counter is cleared before the burst is read.
        boolean reportProgress = failures > 0;
        failures = 0;
        if (!request.readResponse(burst)) {
            retry();
        } else if (reportProgress) {
            reportChunkProgress();
        }
        SyncPhase next;
        // The step ends only when the current download is complete and it was the last file. With
        // 3 files, index is already 3 while the third file is downloading.
        if (request.isComplete() && index == data.records.size()) {
            next = SyncPhase.StoreFiles;
        } else {
            requestChunk();
            next = SyncPhase.ReceiveFiles;
        }
        return next;
    }

    @Override
    public final void prepare() throws AntRemoteException, AntServiceNotConnectedException {
        // The first request is sent here through advance, and started stops a later advance from
        // sending it a second time.
        advance();
    }

    @Override
    public final SyncPhase advance() throws AntRemoteException, AntServiceNotConnectedException {
        if (!started) {
            started = true;
            requestChunk();
        }
        return SyncPhase.ReceiveFiles;
    }

    @Override
    public final void cleanup() {
        if (request != null) {
            // Throws away the partly downloaded file of a transfer that was interrupted.
            request.discardFile();
            request = null;
        }
    }

    @Override
    public final boolean expectsReply() {
        return false;
    }

    @Override
    public final void retry() throws AntRemoteException, AntServiceNotConnectedException {
        owner.showStatus("file transfer failed - retry");
        AppLog.warn("file chunk transfer failed - retry");
        // after five failed chunks in a row, restart the current file from scratch
        failures++;
        if (request == null || failures >= 5) {
            if (request != null) {
                request.discardFile();
                request = null;
                // requestChunk increments index again, so stepping back makes it fetch the same
                // record from the start.
                index--;
            }
            requestChunk();
        } else {
            // Below the limit, the current chunk request is simply sent again.
            request.sendHeader(owner);
        }
    }

    final AntFsLink owner;
    private TransferData data;
    private TransferListener listener;

    private FileDownload request;
    private boolean started;
    private int index;
    private int failures;

}
