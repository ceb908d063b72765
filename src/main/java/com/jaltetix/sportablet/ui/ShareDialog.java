/*
 * Popup for exporting one analyzed activity: saving it to a file, emailing it, writing GPX or
 * sharing it through embedded online-service components. The constructor wires each share button
 * to an export click listener and each component to a status listener, all holding this dialog. It
 * then enables buttons by which series the SessionAnalyzer has. The listeners move the
 * package-private state through setState, which reads two tables indexed by ExportState ordinal.
 * They also reach context, analyzer, the components, pendingClick and activeTask directly. A
 * binding on gcLink keeps the share_fb button's enabled state in step with that value.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetix.log.AppLog;
import com.jaltetix.log.LogSink;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.AppPreferences;
import com.jaltetix.sportablet.database.FileLogger;
import com.jaltetix.sportablet.series.Series;
import com.jaltetix.sportablet.ui.binding.ChangeListener;
import com.jaltetix.sportablet.ui.binding.Bindings;
import com.jaltetix.sportablet.ui.binding.ListenerList;
import com.jaltetix.sportablet.ui.binding.ObservableValue;
import com.jaltetix.sportablet.ui.binding.StringValueCondition;
import com.jaltetix.sportablet.ui.binding.ViewBinding;
import com.jaltetix.sportablet.ui.binding.ViewTreeBinding;
import com.jaltetix.sportablet.ui.components.EndomondoShareComponent;
import com.jaltetix.sportablet.ui.components.EndomondoShareListener;
import com.jaltetix.sportablet.ui.components.FbShareComponent;
import com.jaltetix.sportablet.ui.components.FbShareListener;
import com.jaltetix.sportablet.ui.components.GcShareComponent;
import com.jaltetix.sportablet.ui.components.GcShareListener;
import com.jaltetix.sportablet.ui.components.RaShareComponent;
import com.jaltetix.sportablet.ui.components.RaShareListener;
import com.jaltetix.sportablet.ui.components.RuntasticShareComponent;
import com.jaltetix.sportablet.ui.components.RuntasticShareListener;
import com.jaltetix.sportablet.ui.components.SportTracksShareComponent;
import com.jaltetix.sportablet.ui.components.SportTracksShareListener;
import com.jaltetix.sportablet.ui.components.StravaShareComponent;
import com.jaltetix.sportablet.ui.components.StravaShareListener;
import com.jaltetix.sportablet.ui.components.TpShareComponent;
import com.jaltetix.sportablet.ui.components.TpShareListener;
import com.jaltetix.sportablet.upload.Stoppable;
import com.jaltetix.sportablet.workout.SessionAnalyzer;

public final class ShareDialog extends popup.PopupDialog {

	// per state: general progress, done, cancel, retry (GONE means shown but disabled)
	private static final int[][] STATE_VISIBILITY = {
		{View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE},
		{View.INVISIBLE, View.GONE, View.INVISIBLE, View.INVISIBLE},
		{View.VISIBLE, View.GONE, View.VISIBLE, View.GONE},
		{View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE},
		{View.INVISIBLE, View.GONE, View.VISIBLE, View.VISIBLE},
		{View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE},
	};

	/**
	 * Receives this dialog twice: the base class keeps the first, and writeFile reads the second.
	 */
	private View.OnClickListener shareSdListener = new SaveExportClickListener(this, this);
	private View.OnClickListener gpxListener = new GpxExportClickListener(this);
	private View.OnClickListener shareEmailListener = new EmailExportClickListener(this);

	private StravaShareListener stravaComponentListener = new StravaStatusListener(this);

	private View.OnClickListener shareFbListener = new FacebookExportClickListener(this);
	private View.OnClickListener shareGcListener = new GarminConnectExportClickListener(this);
	private View.OnClickListener shareTpListener = new TrainingPeaksExportClickListener(this);
	private View.OnClickListener shareEoListener = new EndomondoExportClickListener(this);
	private View.OnClickListener shareStListener = new SportTracksExportClickListener(this);
	private View.OnClickListener shareRaListener = new RunningAheadExportClickListener(this);
	private View.OnClickListener shareStravaListener = new StravaExportClickListener(this);
	private View.OnClickListener shareRtListener = new RuntasticExportClickListener(this);

	/**
	 * Each status listener gets updates from one embedded component through setListener in the
	 * constructor; fbComponentListener is registered through setCallback instead.
	 */
	private GcShareListener gcComponentListener = new GarminConnectStatusListener(this);
	private TpShareListener tpComponentListener = new TrainingPeaksStatusListener(this);
	private EndomondoShareListener eoComponentListener = new EndomondoStatusListener(this);
	private SportTracksShareListener stComponentListener = new SportTracksStatusListener(this);
	private RuntasticShareListener rtComponentListener = new RuntasticStatusListener(this);
	private RaShareListener raComponentListener = new RunningAheadStatusListener(this);
	private FbShareListener fbComponentListener = new FacebookStatusListener(this);
	/**
	 * Handlers for cancel, retry and done; which of these buttons can be used in each state comes
	 * from STATE_VISIBILITY.
	 */
	private View.OnClickListener cancelListener = new CancelExportClickListener(this);
	private View.OnClickListener retryListener = new RetryExportClickListener(this);
	private View.OnClickListener doneListener = new DismissDialogClickListener(this);

	/**
	 * Passed to AppLog.setLoggers only when device diagnostics are on.
	 */
	private LogSink uiLogListener = new NoOpLogListener(this);

	/**
	 * Indexed by ExportState ordinal like STATE_VISIBILITY, so both need six entries in the
	 * constants' order; the empty second entry leaves the main status blank in that state.
	 */
	private String[] statusMessages = {
		"Ready\r\n\r\nIf you want to share on Facebook, post to Garmin Connect first.", "",
		"Exporting activity",
		"Success", "Error", "Empty activities cannot be exported"
	};

	private View dialogView;

	Context context;
	/**
	 * StravaExportClickListener stores itself here before exporting, even when the export then
	 * fails.
	 */
	View.OnClickListener pendingClick;
	/**
	 * Current ExportState; StravaExportClickListener ignores clicks unless this is Ready or
	 * Completed.
	 */
	ExportState state;

	private TextView statusText;
	TextView secondaryStatusText;
	private ProgressBar generalProgress;
	/**
	 * The running export; StravaExportClickListener sets it to the Strava component.
	 */
	private Button cancelButton, retryButton, doneButton;
	Stoppable activeTask;
	GcShareComponent gcComponent;
	StravaShareComponent stravaComponent;
	TpShareComponent tpComponent;
	EndomondoShareComponent endomondoComponent;
	SportTracksShareComponent sportTracksComponent;
	RaShareComponent raComponent;
	RuntasticShareComponent runtasticComponent;
	FbShareComponent fbComponent;
	SessionAnalyzer analyzer;
	/**
	 * Watched by the binding on share_fb; changes to it can enable or disable that button.
	 */
	ObservableValue gcLink;

	/**
	 * Holds the binding made in the constructor.
	 */
	private ListenerList listeners;

	/**
	 * The analyzer is read during construction for its series and sport, so it must not be null;
	 * 1100 and 600 are passed to PopupDialog.
	 */
	public ShareDialog(Context context, View anchor, SessionAnalyzer analyzer) {
		super(context, ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.share_dialog, (ViewGroup) anchor
						.findViewById(R.id.share_dialog_root)),
				1100, 600);
		this.context = context;
		this.analyzer = analyzer;

		gcLink = new ObservableValue();

		dialogView = getContentView();

		statusText = (TextView) dialogView.findViewById(R.id.status);
		secondaryStatusText = (TextView) dialogView.findViewById(R.id.secondaryStatus);
		generalProgress = (ProgressBar) dialogView.findViewById(R.id.generalProgress);

		cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		retryButton = (Button) dialogView.findViewById(R.id.retry);
		retryButton.setOnClickListener(retryListener);
		doneButton = (Button) dialogView.findViewById(R.id.done);
		doneButton.setOnClickListener(doneListener);

		Button shareSdButton = (Button) dialogView.findViewById(R.id.share_sd);
		shareSdButton.setOnClickListener(shareSdListener);

		Button shareGcButton = (Button) dialogView.findViewById(R.id.share_gc);
		shareGcButton.setOnClickListener(shareGcListener);

		Button shareEmailButton = (Button) dialogView.findViewById(R.id.share_email);
		shareEmailButton.setOnClickListener(shareEmailListener);

		Button shareStravaButton = (Button) dialogView.findViewById(R.id.share_strava);
		shareStravaButton.setOnClickListener(shareStravaListener);

		Button shareTpButton = (Button) dialogView.findViewById(R.id.share_tp);
		shareTpButton.setOnClickListener(shareTpListener);

		Button shareEoButton = (Button) dialogView.findViewById(R.id.share_eo);
		shareEoButton.setOnClickListener(shareEoListener);

		Button shareStButton = (Button) dialogView.findViewById(R.id.share_st);
		shareStButton.setOnClickListener(shareStListener);

		Button shareRaButton = (Button) dialogView.findViewById(R.id.share_ra);
		shareRaButton.setOnClickListener(shareRaListener);

		Button shareRtButton = (Button) dialogView.findViewById(R.id.share_rt);
		shareRtButton.setOnClickListener(shareRtListener);

		Button shareGpxButton = (Button) dialogView.findViewById(R.id.gpxButton);
		shareGpxButton.setOnClickListener(gpxListener);

		gcComponent = (GcShareComponent) dialogView.findViewById(R.id.shareGc);
		gcComponent.setListener(gcComponentListener);

		stravaComponent = (StravaShareComponent) dialogView.findViewById(R.id.shareStrava);
		stravaComponent.setListener(stravaComponentListener);

		tpComponent = (TpShareComponent) dialogView.findViewById(R.id.shareTp);
		tpComponent.setListener(tpComponentListener);

		endomondoComponent = (EndomondoShareComponent) dialogView.findViewById(R.id.shareEo);
		endomondoComponent.setListener(eoComponentListener);

		sportTracksComponent = (SportTracksShareComponent) dialogView.findViewById(R.id.shareSt);
		sportTracksComponent.setListener(stComponentListener);

		raComponent = (RaShareComponent) dialogView.findViewById(R.id.shareRa);
		raComponent.setListener(raComponentListener);

		runtasticComponent = (RuntasticShareComponent) dialogView.findViewById(R.id.shareRt);
		runtasticComponent.setListener(rtComponentListener);

		fbComponent = (FbShareComponent) dialogView.findViewById(R.id.shareFb);
		fbComponent.setCallback(fbComponentListener);

		Button shareFbButton = (Button) dialogView.findViewById(R.id.share_fb);
		shareFbButton.setOnClickListener(shareFbListener);

		listeners = new ListenerList();

		// The enabled state of the Facebook button follows a string condition on gcLink.
		ViewBinding enabled = Bindings.ofEnabled(shareFbButton);
		ChangeListener listener = new ViewTreeBinding(enabled);
		// The binding returned by bindTo is stored in listeners rather than dropped.
		listeners.add(listener.bindTo(new StringValueCondition(gcLink)));

		Series longitude = analyzer.getSeries("longitude");
		Series latitude = analyzer.getSeries("latitude");
		
		// GPX needs both longitude and latitude present with values; one missing or empty series
		// rules it out.
		boolean hasPosition = (
				longitude != null && latitude != null &&
				longitude.hasValues() && latitude.hasValues());

		Series time = analyzer.getSeries("time");
		boolean hasTime = (time != null && time.hasValues());

		// Every export button needs a time series with values.
		shareSdButton.setEnabled(hasTime);
		shareGcButton.setEnabled(hasTime);
		shareEmailButton.setEnabled(hasTime);
		shareStravaButton.setEnabled(hasTime);
		shareTpButton.setEnabled(hasTime);
		shareEoButton.setEnabled(hasTime);
		shareStButton.setEnabled(hasTime);
		shareRaButton.setEnabled(hasTime);
		shareRtButton.setEnabled(hasTime);
		// GPX export additionally needs position data and a sport code other than 3.
		shareGpxButton.setEnabled(hasTime && hasPosition && (analyzer.getSport() != 3));

		// A FileLogger is added only with detailed diagnostics; otherwise null goes in as the
		// second logger. Nothing is installed when device diagnostics are off.
		FileLogger logger = null;
		boolean showLog = AppPreferences.isDeviceDiagnosticsOn(context);
		if (showLog) {
			if (AppPreferences.isDetailedDiagnosticsOn(context)) {
				logger = new FileLogger(context);
			}
			AppLog.setLoggers(uiLogListener, logger);
		}
	
		// The dialog starts in Ready only when the time series has values.
		if (hasTime) {
			setState(ExportState.Ready);
		}
		else {
			setState(ExportState.CantExport);
		}
	}

	/**
	 * A table value of GONE means shown but disabled: the view is made VISIBLE and disabled, so
	 * this method leaves no view GONE. Other values set that visibility and re-enable the view.
	 * Example: the row {INVISIBLE, GONE, VISIBLE, VISIBLE} hides the progress, leaves done visible
	 * but disabled, and shows cancel and retry enabled.
	 */
	private static void setViewVisibility(View v, int visibility) {
		if (visibility == View.GONE) {
			v.setEnabled(false);
			v.setVisibility(View.VISIBLE);
		}
		else {
			v.setEnabled(true);
			v.setVisibility(visibility);
		}
	}

	/**
	 * Clears the secondary status, so callers set status text after this call; the new state name
	 * is also logged through AppLog.debug.
	 */
	void setState(ExportState newState) {
		state = newState;
		secondaryStatusText.setText("");
		statusText.setText(statusMessages[state.ordinal()]);
		int[] visibility = STATE_VISIBILITY[state.ordinal()];
		setViewVisibility(generalProgress, visibility[0]);
		setViewVisibility(doneButton, visibility[1]);
		setViewVisibility(cancelButton, visibility[2]);
		setViewVisibility(retryButton, visibility[3]);
		AppLog.debug("state: " + newState.toString());
	}

	/**
	 * Shows the text on the secondary status line and also passes it to AppLog.debug.
	 */
	public final void setStatus(String text) {
		secondaryStatusText.setText(text);
		AppLog.debug(text);
	}

	/* ************************************************************************ *
	 *                          Public Interface                                *
	 * ************************************************************************ */

	public final void show() {
		// Centres the popup with no offset.
		this.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
	}
}
