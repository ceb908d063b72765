/*
 * Editor panel for one recorded activity: it inflates its layout, fills the sport list, title
 * field and gear list from the SessionAnalyzer passed to onActivitySelected, and checks the title
 * through an injected validator. The editor-action and focus listeners are built with the
 * component and act back on it. Gear rows are read from the database on each selection, and the
 * DAO is closed whether loading succeeds or throws.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.database.GearDao;
import com.jaltetix.sportablet.gear.GearSelectionImpl;
import com.jaltetix.sportablet.ui.ActivityGearListAdapter;
import com.jaltetix.sportablet.ui.fragments.ActivitySelectionCallback;
import com.jaltetix.sportablet.workout.SessionAnalyzer;

import java.util.ArrayList;

public class ActivityEditorComponent extends LinearLayout implements ActivitySelectionCallback {
    /**
     * Null until setValidator is called; commit then reports false.
     */
    private TextValidator validator;
    private TextView.OnEditorActionListener editorActionListener = new EditorActionListener(this);
    private OnFocusChangeListener focusListener = new ActivityEditorFocusListener(this);
    private EditText description;
    private SportList sportList;
    private SessionAnalyzer analyzer;
    private Context context;

    public ActivityEditorComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_editor_component, this);
        this.sportList = ((SportList) findViewById(R.id.sportList));
        this.description = (EditText) findViewById(R.id.activityDescription);
        description.setOnEditorActionListener(editorActionListener);
        description.setOnFocusChangeListener(focusListener);
    }

    public final void setValidator(TextValidator validator) {
        this.validator = validator;
    }

    /**
     * Returns the validator's verdict on the current title text, or false when no validator is
     * set; nothing is stored here.
     */
    public final boolean commit() {
        String title = description.getText().toString();
        if (validator != null) {
            return validator.validate(title);
        } else {
            return false ;
        }
    }

    public final void onEditorAction() {
        // The validation result is dropped here.
        commit();
    }

    @Override
    public final void onActivitySelected(SessionAnalyzer analyzer) {
        if (sportList != null) {
            sportList.selectSport(analyzer.getSport());
        }
        if (description != null) {
            description.setText(analyzer.title);
        }
        this.analyzer = analyzer;
        if (this.analyzer != null) {
            ArrayList gears = null;
            GearDao gearDao = null;
            try {
                gearDao = new GearDao(context);
                gears = gearDao.loadGearsForActivity(GearSelectionImpl.class, analyzer.id);
            } catch (Exception e) {
                DatabaseErrorToast.showDatabaseError(context);
            } finally {
                if (gearDao != null) {
                    gearDao.close();
                }
            }

            ActivityGearListAdapter adapter = new ActivityGearListAdapter(context, gears);
            ListView listView = (ListView) this.findViewById(R.id.gearListView);
            listView.setAdapter(adapter);
            // Lets the list take focus before any of its rows.
            listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    public final void setSelectionListener(SportSelectedListener listener) {
        sportList.setSelectionListener(listener);
    }
}
