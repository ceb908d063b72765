package com.jaltetix.sportablet.usb;

/**
 * The answer to the request for access to the USB device a scan found.
 */
public interface UsbListener {
	/**
	 * Called from the permission receiver, which has already unregistered itself.
	 */
	void onPermissionGranted();

	void onPermissionDenied();
}
