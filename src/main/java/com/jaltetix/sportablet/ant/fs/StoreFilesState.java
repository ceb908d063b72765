/*
 * Processes the downloaded files, all of it inside prepare. It walks data.records and handles each
 * file marked ready in one of two ways. In raw export mode it writes a gzipped .st copy; otherwise
 * it parses the file as a FitActivity and stores it in the database. The .fit file is deleted when
 * that succeeds. A file that is not ready but marked temporary is simply deleted. A failure on one
 * file is reported and skipped, so the remaining files are still handled, and data.finished is set
 * at the end.
 */
package com.jaltetix.sportablet.ant.fs;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.e.ant.transfer.TransferData;
import com.jaltetix.sportablet.fitreader.FitActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPOutputStream;

final class StoreFilesState implements SyncState {
    public StoreFilesState(AntFsLink owner, TransferData data, TransferListener cb) {
        this.owner = owner;
        this.data = data;
        listener = cb;
    }

    private static void deleteActivityFile(FitFile file) {
        // A failed delete is only logged, and processing carries on with the next file.
        if (!file.outputFile.delete()) {
            AppLog.warn("can't delete file: " + file.outputFile.getAbsolutePath());
        }
    }

    @Override
    public final SyncPhase handleResponse(Packet packet) {
        return SyncPhase.StoreFiles;
    }

    @Override
    public final SyncPhase handleBurst(BurstAssembler burst) {
        return SyncPhase.StoreFiles;
    }

    @Override
    public final void prepare() {
        owner.createTempDir();
        // Files are handled in list order, the same order in which FileState downloaded them.
        for (index = 0; index < data.records.size(); index++) {
            FitFile file = data.records.get(index);
            if (file.isReady) {
                String fileName = file.fileName;
                AppLog.debug("processing " + fileName);

                if (data.rawExport) {
                    // keep a gzipped .st copy of the .fit file instead of importing it
                    try {
                        String fitPath = file.outputFile.getAbsolutePath();
                        // replace swaps every ".fit" in the path for ".st", so a path ending in
                        // run.fit becomes run.st.
                        String stPath = file.outputFile.getAbsolutePath().replace(".fit", ".st");
                        FileInputStream fitStream = null;
                        FileChannel fitChannel = null;
                        FileOutputStream stOutputStream = null;
                        GZIPOutputStream stGZIPOutputStream = null;
                        try {
                            fitStream = new FileInputStream(fitPath);
                            fitChannel = fitStream.getChannel();
                            fitChannel.position(0);
                            // The buffer is sized to the whole file, so the copy is written from a
                            // single array.
                            int size = (int) fitChannel.size();
                            ByteBuffer bb = ByteBuffer.allocate(size);
                            fitChannel.read(bb);
                            byte[] array = bb.array();
                            stOutputStream = new FileOutputStream(stPath);
                            stGZIPOutputStream = new GZIPOutputStream(stOutputStream);
                            stGZIPOutputStream.write(array);
                            // finish writes the gzip trailer into the underlying stream before
                            // that stream is flushed.
                            stGZIPOutputStream.finish();
                            stOutputStream.flush();
                        } finally {
                            if (fitStream != null)
                                fitStream.close();
                            if (stOutputStream != null)
                                stOutputStream.close();
                            if (stGZIPOutputStream != null)
                                stGZIPOutputStream.close();
                            if (fitChannel != null) {
                                fitChannel.close();
                            }
                        }
                        // The .fit file is removed only after the .st copy was written without an
                        // exception.
                        deleteActivityFile(file);
                    } catch (Exception e) {
                        // Any exception skips this file but keeps the loop going, and the .fit
                        // file stays on disk.
                        listener.onMessage("error finalizing file, skipping");
                        AppLog.error("exception: " + e.toString());
                    }
                } else {
                    // Storing continues FileState's progress scale: storing file i of n shows n+i
                    // out of 2n. For example, the first of 3 files shows 4 of 6.
                    int i = index + 1;
                    listener.onProgress("storing activity " + i, i + data.records.size(), data.records.size() * 2);

                    try {
                        FitActivity activity = new FitActivity(file.outputFile.getAbsolutePath());
                        data.database.storeFitActivity(data.startTime, activity, fileName);
                        deleteActivityFile(file);
                        // count grows only for activities stored without an exception, so failed
                        // files are not counted.
                        data.count++;
                    } catch (Exception e) {
                        listener.onMessage("error reading activity, skipping");
                        AppLog.error("exception: " + e.toString());
                    }
                }
            } else if (file.isTemp) {
                // A temporary file that never became ready is deleted. A file that is neither
                // ready nor temporary is left in place.
                deleteActivityFile(file);
            }
        }
        // This is set after every record has been visited, including files that failed.
        data.finished = true;
    }

    @Override
    public final SyncPhase advance() {
        return SyncPhase.StoreFiles;
    }

    @Override
    public final void cleanup() {
    }

    @Override
    public final boolean expectsReply() {
        return false;
    }

    @Override
    public final void retry() {
    }

    final AntFsLink owner;
    private TransferData data;
    private TransferListener listener;

    private int index;

}
