package com.jaltetix.sportablet.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.jaltetix.sportablet.transfer.Downloader;
import com.jaltetix.sportablet.transfer.TransferListener;

/**
 * Finds a Garmin device or an ANT stick on the USB bus, asks for access to it, then runs a
 * downloader in the background. The downloader reports to this task, which hands every report to
 * the caller's listener on the UI thread; the downloader polls this task's cancellation.
 */
public final class UsbScanTask extends AsyncTask<TransferListener, Void, Boolean> implements TransferListener {
	/**
	 * The answer intent is addressed to this package only, and the receiver below listens for this
	 * action.
	 */
	private static final String ACTION_USB_PERMISSION = "com.jaltetix.sportablet.USB_PERMISSION";
	private static final int GARMIN_VENDOR_ID = 0x091E;
	private static final int DYNASTREAM_VENDOR_ID = 0x0FCF;

	/**
	 * Bound to the main looper, so reports that the downloader makes in the background reach the
	 * listener on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private UsbManager manager;
	private UsbDevice device;
	private UsbInterface usbInterface;
	private BroadcastReceiver permissionReceiver;
	private Downloader downloader;
	private TransferListener listener;

	/**
	 * For a Garmin device, the answer to the access request comes later through usbListener.
	 */
	public DeviceType detectDevice(Context context, final UsbListener usbListener) {
		this.context = context;
		manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// The first match ends the scan. An ANT stick returns at once, with no device stored and
		// no access request.
		for (UsbDevice candidate : manager.getDeviceList().values()) {
			if (candidate.getVendorId() == DYNASTREAM_VENDOR_ID) {
				return DeviceType.Ant;
			}
			// Devices without interfaces are skipped, and only interface 0 is used.
			if (candidate.getVendorId() == GARMIN_VENDOR_ID && candidate.getInterfaceCount() > 0) {
				device = candidate;
				usbInterface = candidate.getInterface(0);
				permissionReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context c, Intent intent) {
						// Unregistering first makes one request yield one answer. It also clears
						// the field, so release does not unregister twice.
						unregister();
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							usbListener.onPermissionGranted();
						} else {
							usbListener.onPermissionDenied();
						}
					}
				};
				context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
				Intent answer = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
				manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, answer, 0));
				return DeviceType.Usb;
			}
		}
		return DeviceType.None;
	}

	public boolean isStorageDevice() {
		// False when the scan stored no device.
		return usbInterface != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE;
	}

	public void setDownloader(Downloader downloader) {
		this.downloader = downloader;
		// Call after detectDevice. The info carries whatever the scan stored, nulls included.
		downloader.setUsbDevice(new UsbDeviceInfo(manager, device, usbInterface));
	}

	/**
	 * Stops the transfer and drops the listener, which hears nothing more from this task.
	 */
	public void release() {
		unregister();
		// Cleared before cancelling, so onCancelled and any reports still queued on the handler
		// reach no one.
		listener = null;
		if (downloader != null) {
			downloader.cancel();
		}
		cancel(true);
	}

	private void unregister() {
		if (permissionReceiver != null) {
			context.unregisterReceiver(permissionReceiver);
			permissionReceiver = null;
		}
	}

	@Override
	protected Boolean doInBackground(TransferListener... listeners) {
		listener = listeners[0];
		// setDownloader must have run before the task is executed.
		return downloader.execute(this);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs only when the task was not cancelled.
		if (listener != null) {
			listener.onDone();
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		if (listener != null) {
			// result is null when the task was cancelled before doInBackground returned.
			listener.onResult(result != null && result);
		}
	}

	// The reports of the downloader, which runs in the background; the task itself reports the
	// end (onPostExecute, onCancelled).

	@Override
	public void onDone() {
	}

	@Override
	public void onResult(Boolean result) {
	}

	@Override
	public void onMessage(final String message) {
		// The listener is read when the post runs, not when it is made, so a release in between
		// drops the report.
		handler.post(() -> {
			if (listener != null) {
				listener.onMessage(message);
			}
		});
	}

	@Override
	public void onProgress(final String message, final int cur, final int max) {
		handler.post(() -> {
			if (listener != null) {
				listener.onProgress(message, cur, max);
			}
		});
	}

	@Override
	public void onFailure(final String message) {
		handler.post(() -> {
			if (listener != null) {
				listener.onFailure(message);
			}
		});
	}
}
