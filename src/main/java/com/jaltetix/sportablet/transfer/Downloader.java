/*
 * A download source bound to a USB device: execute runs it, reporting through a listener, and
 * returns a Boolean result, while cancel stops it.
 */
package com.jaltetix.sportablet.transfer;

import com.jaltetix.sportablet.usb.UsbDeviceInfo;

public interface Downloader {
    void setUsbDevice(UsbDeviceInfo deviceInfo);

    int getProgressCount();

    Boolean execute(TransferListener listener);
    void cancel();
}
