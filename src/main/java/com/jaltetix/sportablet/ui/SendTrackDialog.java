/*
 * Popup that finds a connected USB device and sends a track to it, showing status, progress and a
 * scrolling log. The constructor picks one of three panels from the debuggable and activation
 * checks. startSearch builds a UsbScanTask, and its UsbListener and TransferListener callbacks
 * drive the state through setState. setState reads two tables indexed by SendTrackState ordinal.
 * The small click listener classes hold this dialog and call its package-private fields and its
 * startSearch, cancelSearch and appendLog methods.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltetix.log.AppLog;
import com.jaltetix.log.LogSink;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.Activation;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.database.FileLogger;
import com.jaltetix.sportablet.transfer.Downloader;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.course.workflow.UploadController;
import com.jaltetix.sportablet.usb.DeviceType;
import com.jaltetix.sportablet.usb.UsbListener;
import com.jaltetix.sportablet.usb.UsbScanTask;

public final class SendTrackDialog extends popup.PopupDialog implements TransferListener, UsbListener {

	Context context;

	private View.OnClickListener cancelListener = new SendTrackCancelClickListener(this);
	private View.OnClickListener backListener = new BackClickListener(this);
	private View.OnClickListener resendListener = new ResendClickListener(this);
	private View.OnClickListener retryListener = new SendTrackRetryClickListener(this);
	private View.OnClickListener doneListener = new SendTrackDoneClickListener(this);
	private View.OnClickListener emailLogListener = new EmailLogClickListener(this);

	/**
	 * Installed through AppLog.setLoggers only when device diagnostics are on; it posts log lines
	 * back into appendLog.
	 */
	private LogSink logListener = new SendTrackLogListener(this);

	/**
	 * Indexed by SendTrackState ordinal, so there must be one entry per constant in declaration
	 * order: six entries for six constants.
	 */
	private String[] statusMessages = {
		"Looking for device", "Device found",
		"Device not found - please connect your device",
		"Communicating", "Track sent", "Error"
	};

	private View dialogView;

	TextView uploadDetails;
	private ScrollView detailsScroll;
	private TextView statusText, secondaryStatusText;
	private ProgressBar activityProgress, generalProgress;
	private Button cancelButton, sendButton, doneButton, backButton, proceedButton;

	/**
	 * Current scan task. It is null before the first search and after cancelSearch, and
	 * SendTrackCancelClickListener also reads it.
	 */
	UsbScanTask deviceSearch;
	private SendTrackState state;
	private Downloader transferSink;

	View sendTrackMessagePanel, sendTrackPanel;

	public SendTrackDialog(Context context, View anchor) {
		super(context, ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.sendtrack_dialog, (ViewGroup) anchor
						.findViewById(R.id.sendtrack_dialog_root)), 900, 500);
		this.context = context;

		dialogView = getContentView();

		uploadDetails = (TextView) dialogView.findViewById(R.id.uploadDetails);
		detailsScroll = (ScrollView) dialogView
				.findViewById(R.id.detailsScroll);
		statusText = (TextView) dialogView
				.findViewById(R.id.status);
		secondaryStatusText = (TextView) dialogView
				.findViewById(R.id.secondaryStatus);
		activityProgress = (ProgressBar) dialogView
				.findViewById(R.id.activityProgress);
		generalProgress = (ProgressBar) dialogView
				.findViewById(R.id.generalProgress);

		cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);

		sendButton = (Button) dialogView.findViewById(R.id.sendTrackToDevice);
		sendButton.setOnClickListener(retryListener);
		
		doneButton = (Button) dialogView.findViewById(R.id.done);
		doneButton.setOnClickListener(doneListener);

		backButton = (Button) dialogView.findViewById(R.id.back);
		backButton.setOnClickListener(backListener);

		proceedButton = (Button) dialogView.findViewById(R.id.proceed);
		proceedButton.setOnClickListener(resendListener);

		Button emailLogButton = (Button) dialogView.findViewById(R.id.emailLog);
		emailLogButton.setOnClickListener(emailLogListener);

		// With device diagnostics off, no loggers are installed and the email-log button is
		// hidden. With them on, a FileLogger is added only for detailed diagnostics; otherwise
		// null goes in as the second logger.
		boolean showLog = AppPreferences.isDeviceDiagnosticsOn(context);
		FileLogger logger = null;
		if (showLog) {
			if (AppPreferences.isDetailedDiagnosticsOn(context)) {
				logger = new FileLogger(context);
			}
			AppLog.setLoggers(logListener, logger);
		} else {
			emailLogButton.setVisibility(View.INVISIBLE);
		}
		
		View noPurchasePanel = dialogView.findViewById(R.id.noPurchaseMessagePanel);
		sendTrackMessagePanel = dialogView.findViewById(R.id.sendTrackMessagePanel);
		sendTrackPanel = dialogView.findViewById(R.id.sendTrackPanel);
		
		boolean  isAppDebuggable = SendTrackDialog.isDebuggable(this.context);
		boolean  isActivated = Activation.isActivated(this.context);

		// A debuggable build skips the activation check and starts detecting at once. An activated
		// install shows the message panel and waits for proceed. Otherwise only the no-purchase
		// panel shows.
		if (isAppDebuggable) {
			noPurchasePanel.setVisibility(View.GONE);
			sendTrackMessagePanel.setVisibility(View.GONE);
			sendTrackPanel.setVisibility(View.VISIBLE);
			startSearch();
		}		
		else if (isActivated) {
			sendTrackPanel.setVisibility(View.GONE);
			noPurchasePanel.setVisibility(View.GONE);
			sendTrackMessagePanel.setVisibility(View.VISIBLE);
		} 
		else {
			sendTrackPanel.setVisibility(View.GONE);
			sendTrackMessagePanel.setVisibility(View.GONE);
			noPurchasePanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the secondary text, so callers set any message after this call. Example: NotFound,
	 * ordinal 2, shows "Device not found - please connect your device", hides the general progress
	 * and cancel, and shows send and done.
	 */
	private void setState(SendTrackState newState) {
		state = newState;
		secondaryStatusText.setText("");
		statusText.setText(statusMessages[state.ordinal()]);

		int[] visibility = STATE_VISIBILITY[state.ordinal()];

		generalProgress.setVisibility(visibility[0]);
		statusText.setVisibility(visibility[1]);
		secondaryStatusText.setVisibility(visibility[2]);

		// Column 3 is INVISIBLE in every row, so each state change hides the activity bar until
		// onProgress shows it again.
		activityProgress.setVisibility(visibility[3]);

		sendButton.setVisibility(visibility[4]);
		cancelButton.setVisibility(visibility[5]);
		doneButton.setVisibility(visibility[6]);
	}

	// per state: general progress, status, secondary status, activity progress, send, cancel, done
	private static final int[][] STATE_VISIBILITY = {
		{View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE, View.GONE},
		{View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE, View.GONE},
		{View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE},
		{View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE, View.GONE},
		{View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.GONE, View.VISIBLE},
		{View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE},
	};

	/**
	 * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo; any exception from the lookup
	 * yields false.
	 */
	private static boolean isDebuggable(Context context) {
		boolean debuggable = false;
		PackageManager pm = context.getPackageManager();
		try{
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			debuggable = (0 != (appInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
		} catch(Exception e){}
		return debuggable;
	}

	/**
	 * Does nothing without a task. Otherwise it releases the task and clears the field, so the
	 * next startSearch or callback sees no old task.
	 */
	final void cancelSearch() {
		if (deviceSearch != null) {
			deviceSearch.release();
			deviceSearch = null;
		}
	}

	/* ************************************************************************ *
	 *                     TransferListener / UsbListener                       *
	 * ************************************************************************ */

	@Override
	public final boolean isCancelled() {
		// Constant false: this dialog does not ask the transfer to stop through this flag.
		return false;
	}

	@Override
	public final void onMessage(String message) {
		secondaryStatusText.setText(message);
		appendLog(message);
	}

	@Override
	public final void onProgress(String message, int value, int maxValue) {
		// Sets the activity bar to value out of maxValue; for example, 30 of 120 fills a quarter.
		onMessage(message);
		activityProgress.setMax(maxValue);
		activityProgress.setProgress(value);
		activityProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onFailure(String message) {
		// The task is released first. The message follows setState because setState clears the
		// secondary text.
		cancelSearch();
		setState(SendTrackState.Error);
		onMessage(message);
	}

	@Override
	public final void onDone() {
		// An Error already reached is kept, so a failure followed by done still reads Error.
		if (state != SendTrackState.Error) {
			setState(SendTrackState.Done);
			onMessage("transfer completed - " + " 1 new track sent");
		}
	}

	@Override
	public final void onPermissionDenied() {
		appendLog("permission to access device not granted");
		setState(SendTrackState.Error);
	}

	/**
	 * Expects deviceSearch from startSearch to still be set. A new UploadController becomes its
	 * downloader, and the task runs with this dialog as listener.
	 */
	@Override
	public final void onPermissionGranted() {
		appendLog("permission to access device granted");
		transferSink = new UploadController(context);
		setState(SendTrackState.Communicating);
		deviceSearch.setDownloader(transferSink);
		deviceSearch.execute(this);
	}

	/**
	 * Any result, true or false, ends in Error with a cancellation message.
	 */
	@Override
	public final void onResult(Boolean result) {
		setState(SendTrackState.Error);
		onMessage("transfer has been cancelled");
	}

	/**
	 * Adds the line with CRLF and scrolls the panel to the text view's bottom edge.
	 */
	final void appendLog(String message) {
		uploadDetails.append(message);
		uploadDetails.append("\r\n");
		detailsScroll.scrollTo(0, uploadDetails.getBottom());
	}

	public final void show() {
		this.showAtLocation(dialogView, Gravity.CENTER, 100, 50);
	}

	/**
	 * Resets to Looking and clears the log, then writes app version, debug flag and build fields.
	 * A failed package lookup skips that header with one debug line. The old task is released
	 * before a new UsbScanTask detects a device, with this dialog as its UsbListener.
	 */
	public final void startSearch() {
		setState(SendTrackState.Looking);
		uploadDetails.setText("");
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			appendLog("app version: " + version);
			appendLog("debug: " + isDebuggable(context));
			appendLog("build: " + Build.BOARD + " / " + Build.BOOTLOADER + " / " + Build.BRAND + " / " + Build.CPU_ABI + " / " + Build.CPU_ABI2 + " / " + Build.DEVICE + " / " + Build.DISPLAY + " / " + Build.FINGERPRINT + " / " + Build.HARDWARE + " / " + Build.HOST + " / " + Build.ID + " / " + Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.PRODUCT + " / " + Build.SERIAL + " / " + Build.TAGS + " / " + Build.TYPE);
		} catch (Exception e) {
			AppLog.debug("can't get app version");
		}
		cancelSearch();
		deviceSearch = new UsbScanTask();
		DeviceType deviceType = deviceSearch.detectDevice(context, this);
		// Only USB moves on to Found. ANT+ goes straight to Error, and anything else is NotFound,
		// which shows send for a retry.
		if (deviceType == DeviceType.Usb) {
			appendLog("usb device found");
			setState(SendTrackState.Found);
		} else if (deviceType == DeviceType.Ant) {
			appendLog("ANT+ device found");
			setState(SendTrackState.Error);
		} else {
			appendLog("device not found");
			setState(SendTrackState.NotFound);
		}
	}
}
