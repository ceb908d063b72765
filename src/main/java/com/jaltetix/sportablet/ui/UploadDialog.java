/*
 * scanForDevice asks UsbScanTask what is attached and picks a Downloader source. For ANT+ or a
 * source forced by preferences it does so at once; for USB it waits for onPermissionGranted.
 * startTask then hands that source to the task, which reports back through the TransferListener
 * and UsbListener methods here. Each report passes through setState, which sets the status text
 * and widget visibility from the state's ordinal, and through onMessage, which writes the
 * secondary status and the log. The fields state, source and usbTask hold the current run, and the
 * small listener classes reach usbTask and appendLog directly.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.preference.PreferenceManager;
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
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.database.FileLogger;
import com.jaltetix.sportablet.transfer.Downloader;
import com.jaltetix.sportablet.transfer.TransferListener;
import com.jaltetix.sportablet.e.ant.transfer.AntWorkflow;
import com.jaltetix.sportablet.course.workflow.DownloadController;
import com.jaltetix.sportablet.e.fileimport.ImportWorkflow;
import com.jaltetix.sportablet.e.garmin.storage.DeviceTransfer;
import com.jaltetix.sportablet.usb.DeviceType;
import com.jaltetix.sportablet.usb.UsbListener;
import com.jaltetix.sportablet.usb.UsbScanTask;

import popup.PopupPanel;

/**
 * Popup that looks for a connected device, reads the activities from it
 * and shows the progress and a log of the transfer.
 */
public final class UploadDialog extends PopupPanel implements TransferListener, UsbListener {

    Context context;
    UsbScanTask usbTask;
    private Downloader source;
    /**
     * Current state; onDone reads it so that a run already marked Error keeps its error message.
     */
    private UploadState state;
    // per state: general progress, status, secondary status, activity progress, read, cancel, done
    private static final int[][] STATE_VISIBILITY = new int[][] {
            { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE, View.GONE },
            { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE, View.GONE },
            { View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE },
            { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE, View.GONE },
            { View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.GONE, View.VISIBLE },
            { View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE },
    };


    TextView uploadDetails;
    private ScrollView detailsScroll;
    private View contentView;
    private Button cancelButton;
    private Button readButton;
    private Button doneButton;
    private TextView status;
    private ProgressBar generalProgress;
    private ProgressBar activityProgress;
    private TextView secondaryStatus;

    /**
     * The listener objects are created with the dialog and hold a reference back to it.
     */
    private View.OnClickListener cancelListener = new UploadCancelClickListener(this);
    private View.OnClickListener readListener = new ScanClickListener(this);
    private View.OnClickListener doneListener = new UploadDoneClickListener(this);
    private View.OnClickListener emailListener = new EmailClickListener(this);
    private LogSink logListener = new UploadLogListener(this);

    /**
     * Indexed by UploadState ordinal like the visibility table, so both need one entry per state
     * in enum order. For example, ordinal 2, NotFound, shows the connect prompt together with the
     * read and done buttons.
     */
    private String[] statusTexts= {
            "Looking for device",
            "Device found",
            "Device not found - please connect your device" ,
            "Receiving data",
            "Data received",
            "Error"
    };

    public UploadDialog(Context context_, View parent) {
        super(context_,
                ((LayoutInflater) (context_.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)))
                .inflate(R.layout.upload_dialog,
                        (ViewGroup) parent.findViewById(R.id.upload_dialog_root)), 900, 500);

        context = context_;
        contentView = getContentView();

        uploadDetails = (TextView) contentView.findViewById(R.id.uploadDetails);
        detailsScroll = (ScrollView) contentView.findViewById(R.id.detailsScroll);
        status = (TextView)contentView.findViewById(R.id.status);
        secondaryStatus = (TextView)contentView.findViewById(R.id.secondaryStatus);
        activityProgress = (ProgressBar)contentView.findViewById(R.id.activityProgress);
        generalProgress = (ProgressBar)contentView.findViewById(R.id.generalProgress);

        cancelButton = (Button)contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);
        readButton = (Button)contentView.findViewById(R.id.readFromDevice);
        readButton.setOnClickListener(readListener);
        doneButton = (Button)contentView.findViewById(R.id.done);
        doneButton.setOnClickListener(doneListener);
        Button emailButton = (Button)contentView.findViewById(R.id.emailLog);
        emailButton.setOnClickListener(emailListener);

        // File logging needs both diagnostics settings. With diagnostics off, no loggers are
        // installed and the email button is hidden, though its listener is still set.
        boolean diagnosticsOn = AppPreferences.isDeviceDiagnosticsOn(context);
        FileLogger fileLogger = diagnosticsOn && AppPreferences.isDetailedDiagnosticsOn(context) ? new FileLogger(context) : null;
        if(diagnosticsOn) {
            AppLog.setLoggers(logListener, fileLogger);
        } else {
            emailButton.setVisibility(View.INVISIBLE);
        }
        // Scanning starts during construction, before show is called.
        scanForDevice();
    }

    /**
     * Clears the secondary status, so a caller that wants a message must call onMessage after
     * this. The activity progress column is INVISIBLE in every state, so only onProgress makes
     * that bar visible.
     */
    private void setState(UploadState newState) {
        state = newState;
        secondaryStatus.setText("");
        status.setText(statusTexts[state.ordinal()]);
        int[] stateVisibility = STATE_VISIBILITY[state.ordinal()];
        generalProgress.setVisibility(stateVisibility[0]);
        status.setVisibility(stateVisibility[1]);
        secondaryStatus.setVisibility(stateVisibility[2]);
        activityProgress.setVisibility(stateVisibility[3]);
        readButton.setVisibility(stateVisibility[4]);
        cancelButton.setVisibility(stateVisibility[5]);
        doneButton.setVisibility(stateVisibility[6]);
    }

    // appends a line and scrolls so that it is visible
    final void appendLog(String s) {
        uploadDetails.append(s);
        uploadDetails.append("\r\n");
        detailsScroll.scrollTo(0, uploadDetails.getBottom());
    }

    /**
     * Releasing and dropping the task lets the next scan start with a fresh UsbScanTask.
     * scanForDevice, onFailure and the done button call this.
     */
    final void stopTask() {
        if(usbTask != null) {
            usbTask.release();
            usbTask = null;
        }
    }

    /**
     * Needs usbTask and source to be set already. The state switches to Receiving first, so the
     * cancel button shows while the task runs.
     */
    private void startTask() {
        setState(UploadState.Receiving);
        usbTask.setDownloader(source);
        usbTask.execute(this);
    }

    @Override public final void onDone() {
        // Example: 3 new items give "transfer completed - 3 new activities", and 0 gives "no new
        // activities". The message comes after setState because setState clears the secondary
        // status.
        if(state != UploadState.Error) {
            setState(UploadState.Done);
            int c = source.getProgressCount();
            String msg = "transfer completed - ";
            if(c == 0) msg += "no new activities";
            else
            if(c == 1) msg += " 1 new activity";
            else msg += (c + " new activities");
            onMessage(msg);
        }
    }

    /**
     * Always false; the cancel button acts on usbTask directly.
     */
    @Override public final boolean isCancelled() { return false; }

    /**
     * Both outcomes end in Error: true reports that some activities were not transferred, and
     * false reports that the transfer was cancelled.
     */
    @Override public final void onResult(Boolean ok) {
        if (ok) {
            setState(UploadState.Error);
            onMessage("some activities not transferrred");
        } else {
            setState(UploadState.Error);
            onMessage("transfer has been cancelled");
        }
    }

    @Override public final void onMessage(String s) {
        secondaryStatus.setText(s);
        appendLog(s);
    }

    /**
     * Example: current 2 and total 5 put the bar at two fifths and the text in both the status
     * line and the log.
     */
    @Override public final void onProgress(String s, int current, int total) {
        onMessage(s);
        activityProgress.setMax(total);
        activityProgress.setProgress(current);
        activityProgress.setVisibility(View.VISIBLE);
    }

    public final void show() {
        showAtLocation(contentView, Gravity.CENTER, 100, 50);
    }

    /**
     * Stops the task before switching to Error, and writes the text after setState so that it is
     * not cleared.
     */
    @Override public final void onFailure(String s) {
        stopTask();
        setState(UploadState.Error);
        onMessage(s);
    }

    @Override public final void onPermissionDenied() {
        // Logged before setState, so the line stays in the log while the secondary status is
        // cleared.
        appendLog("permission to access device not granted");
        setState(UploadState.Error);
    }

    public final void scanForDevice() {
        setState(UploadState.Looking);
        // Each scan starts with an empty log.
        uploadDetails.setText("");

        AppLog.logEnvironment(context, false);
        stopTask();
        usbTask = new UsbScanTask();
        DeviceType deviceType = usbTask.detectDevice(context, this);
        // For USB only the Found state is set here; the source is chosen in onPermissionGranted.
        if (deviceType == DeviceType.Usb) {
            appendLog("usb device found");
            setState(UploadState.Found);
        } else if(deviceType == DeviceType.Ant) {
            appendLog("ANT+ device found");
            appendLog("performing ANT+ scan");
            source = new AntWorkflow(context);
            startTask();
        } else {
            // With no device, preferences decide in this order: forced ANT+ scan, then import from
            // a forced files path, then a flash drive scan. With none set the state becomes
            // NotFound, which shows the read button for another try.
            appendLog("device not found");
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("forceAnt", false)) {
                appendLog("forcing ANT+ scan");
                source = new AntWorkflow(context);
                startTask();
            } else if (AppPreferences.getForcedFilesPath(context) != null) {
                appendLog("forcing file scan");
                source = new ImportWorkflow(context);
                startTask();
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("forceDiskScanOn", false)) {
                appendLog("forcing flash drive scan");
                source = new DeviceTransfer(context);
                startTask();
            } else {
                setState(UploadState.NotFound);
            }
        }
    }

    @Override public final void onPermissionGranted() {
        appendLog("permission to access device granted");
        // Storage devices are read as files, imported from the forced path when one is set; all
        // other USB devices go through DownloadController.
        if(usbTask.isStorageDevice()) {
            if(AppPreferences.getForcedFilesPath(context) != null) {
                source = new ImportWorkflow(context);
            } else {
                source = new DeviceTransfer(context);
            }
        } else {
            source = new DownloadController(context);
        }
        startTask();
    }
}
