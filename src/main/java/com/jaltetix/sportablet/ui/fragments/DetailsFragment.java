/*
 * Shows the statistics of one session on the pages of a ViewFlipper, with a dot strip marking the
 * current page. populateReports fills the editor and four report components by tag from a single
 * HashMap, which is reused and partly overwritten between reports. The editor component handles
 * the session's name and sport through the two listener fields. The displayed page is saved in
 * MemoryStore on pause, the editor is committed at the same time, and the page is restored on
 * resume.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.jaltetix.log.ViewTagBinder;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.MemoryStore;
import com.jaltetix.sportablet.series.Units;
import com.jaltetix.sportablet.ui.FlingGestureListener;
import com.jaltetix.sportablet.ui.components.ActivityEditorComponent;
import com.jaltetix.sportablet.ui.components.DotStripComponent;
import com.jaltetix.sportablet.ui.components.ReportComponent;
import com.jaltetix.sportablet.ui.components.SportSelectedListener;
import com.jaltetix.sportablet.ui.components.TextValidator;
import com.jaltetix.sportablet.workout.SessionAnalyzer;
import com.jaltetix.sportablet.workout.WorkoutFormatter;

import java.util.HashMap;

public class DetailsFragment extends BaseFragment implements ActivitySelectionCallback {

    private ActivityEditorComponent editor;
    private ViewFlipper detailsFlipper;
    private FlingGestureListener flipperController;

    private View rootView;
    SessionAnalyzer activity;
    DotStripComponent dotStrip;
    private TextValidator editorListener = new DetailsNameChangeListener(this);
    private SportSelectedListener sportListener = new DetailsSportChangeListener(this);

    /**
     * Needs both activity and rootView. It also assigns editor, so onCreateView must call it
     * before installing the editor's listeners.
     */
    final void populateReports() {
        WorkoutFormatter formatter = new WorkoutFormatter(activity);
        HashMap<String, CharSequence> data = new HashMap<String, CharSequence>();
        // Joins the date and time text with " - " and lowercases the result, which becomes part of
        // the editor title.
        String logName = (formatter.getDateText() + " - " + formatter.getTimeText()).toLowerCase();
        data.put("title", "activity log - " + logName);
        editor = (ActivityEditorComponent) rootView.findViewById(R.id.editor);
        // At this point the map holds only the title, so the editor receives no statistics.
        ViewTagBinder.setTextByTags(editor, data);
        editor.onActivitySelected(activity);
        data.put("speedUnit",   Units.current.getSpeedUnit());
        data.put("paceUnit",    Units.current.getPaceUnit());
        data.put("cadenceUnit", formatter.getSpeedUnitLabel());
        data.put("hrUnit",      Units.getHeartRateUnit());
        data.put("powerUnit",   Units.getPowerUnit());
        data.put("durationValue", formatter.getDurationText());
        data.put("distanceValue", formatter.getDistanceText() + " " + Units.current.getLongDistanceUnit());
        data.put("calTotValue", formatter.getEnergyText() + " " + Units.getEnergyUnit());
        data.put("ascentValue", "soon");
        data.put("gainValue", "soon");
        data.put("descentValue", "soon");
        data.put("calFatValue", "soon");
        putStatRow(data, "speed",   formatter.getMinSpeedText(),   formatter.getAverageSpeedText(),   formatter.getMaxSpeedText());
        putStatRow(data, "pace",    formatter.getMaxPaceText(),    formatter.getAveragePaceText(),    formatter.getMinPaceText());
        putStatRow(data, "cadence", formatter.getMinCadenceText(), formatter.getAvgCadenceText(), formatter.getMaxCadenceText());
        putStatRow(data, "hr",      formatter.getMinHeartRateText(), formatter.getAvgHeartRateText(), formatter.getMaxHeartRateText());
        putStatRow(data, "power",   formatter.getMinPowerText(), formatter.getAvgPowerText(), formatter.getMaxPowerText());
        // The title is overwritten just before binding, so the general report gets its own heading
        // while keeping the unit and value entries put above.
        data.put("title", "overall statistics");
        ViewTagBinder.setTextByTags((ReportComponent) rootView.findViewById(R.id.general), data);

        // The same map is reused. Only the value cells are replaced with "soon"; the unit entries
        // and the ascent, gain, descent and fat entries carry over from the overall report.
        data.put("durationValue", "soon");
        data.put("distanceValue", "soon");
        data.put("calTotValue",   "soon");
        putStatRow(data, "speed",   "soon", "soon", "soon");
        putStatRow(data, "pace",    "soon", "soon", "soon");
        putStatRow(data, "cadence", "soon", "soon", "soon");
        putStatRow(data, "hr",      "soon", "soon", "soon");
        putStatRow(data, "power",   "soon", "soon", "soon");
        data.put("title", "uphill fraction (more than 1.5%)");
        ViewTagBinder.setTextByTags((ReportComponent) rootView.findViewById(R.id.upHill), data);

        // Only the title changes between the three fraction reports, so they show identical
        // placeholder values.
        data.put("title", "downhill fraction (less than -1.5%)");
        ViewTagBinder.setTextByTags((ReportComponent) rootView.findViewById(R.id.downHill), data);

        data.put("title", "flat fraction (between -1.5% and 1.5%)");
        ViewTagBinder.setTextByTags((ReportComponent) rootView.findViewById(R.id.flat), data);
    }

    /**
     * Writes three keys per row, built from the tag plus a suffix; for example, "speed" produces
     * speedMin, speedMax and speedAvg.
     */
    private static void putStatRow(HashMap<String, CharSequence> data, String tag,
                                   CharSequence min, CharSequence avg, CharSequence max) {
        data.put(tag + "Min", min);
        data.put(tag + "Max", max);
        data.put(tag + "Avg", avg);
    }

    @Override
    public final void onActivitySelected(SessionAnalyzer activity) {
        // When called before onCreateView, only the session is stored; onCreateView then fills the
        // reports from it.
        this.activity = activity;
        if (rootView != null) {
            // the views exist only after onCreateView
            populateReports();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.details_fragment, container, false);
        detailsFlipper = (ViewFlipper) rootView.findViewById(R.id.detailsFlipper);
        flipperController = new FlingGestureListener(detailsFlipper);
        dotStrip = (DotStripComponent) rootView.findViewById(R.id.dots);
        flipperController.setPageListener(new DetailsPageChangeListener(this));
        // Must run before the next two lines, because it is where editor gets assigned.
        populateReports();
        editor.setSelectionListener(sportListener);
        editor.setValidator(editorListener);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dot selection stands in for the current page, and is read back in onResume.
        MemoryStore.put("SingleActivity", "detailsDots", dotStrip.getSelected());
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved page moves both the flipper and the dots. Without one, only the dots are reset
        // to 0 and the flipper is left as it is.
        Integer savedPage = (Integer) MemoryStore.getValue("SingleActivity", "detailsDots");
        if (savedPage != null) {
            detailsFlipper.setDisplayedChild(savedPage);
            dotStrip.setSelected(savedPage);
        } else {
            dotStrip.setSelected(0);
        }
    }
}
