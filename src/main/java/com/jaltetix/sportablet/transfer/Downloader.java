package com.jaltetix.sportablet.transfer;

import com.jaltetix.sportablet.usb.UsbEvent;

/**
 * Runs one device download, reporting to the listener passed to execute.
 */
public interface Downloader {
    void setCallbacks(UsbEvent event);

    int getProgressCount();

    Boolean execute(TransferListener context);
    void cancel();
}
