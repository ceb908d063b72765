/*
 * Lists the phases of a sync; each ordinal indexes the matching SyncState in the owner's states
 * array.
 */
package com.jaltetix.sportablet.ant.fs;

enum SyncPhase {
    ReceiveProduct,
    ReceiveRuns,
    ReceiveLaps,
    ReceiveTracks,
    Done,
    ReceiveDirectory,
    ReceiveFiles,
    StoreFiles
}
