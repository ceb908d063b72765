/*
 * Text view showing a date that opens a date picker: setTimeMillis creates the calendar, shows it
 * formatted and installs the click and focus listeners, so the view stays inert until it is first
 * called. The picker and its date-set and dismiss listeners work on that shared calendar through
 * the package-level static helpers.
 */
package com.jaltetix.sportablet.ui.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jaltetix.sportablet.workout.Formats;

import java.util.Calendar;

public class DateTextView extends TextView {
    Context context;
    Calendar calendar;

    DatePickerDialog.OnDateSetListener dateSetListener = new DateTextDateSetListener(this);

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    final void updateText() {
        this.setText(Formats.formatDate(calendar.getTime()));
    }

    static void showDatePicker(DateTextView view) {
        // Seeds the dialog with the stored date; Calendar.MONTH is zero-based, as the dialog
        // expects.
        DatePickerDialog dialog = new DatePickerDialog(view.context, view.dateSetListener,
                view.calendar.get(Calendar.YEAR), view.calendar.get(Calendar.MONTH), view.calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnDismissListener(new DateTextDismissListener(view));
        // Shows only the picker's spinners, without the calendar grid.
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.show();
    }

    // moves the focus to the view configured as next-focus-down, if present
    static void focusNext(DateTextView view) {
        int nextFocusDownId = view.getNextFocusDownId();
        // Searches only the parent's subtree for the target id.
        View next = ((View) view.getParent()).findViewById(nextFocusDownId);
        if (next != null) {
            next.requestFocus();
        }
    }

    public final long getTimeMillis() {
        return calendar.getTimeInMillis();
    }

    public final void setTimeMillis(long timeMillis) {
        // Each call starts a fresh calendar and replaces both listeners.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        updateText();
        this.setOnFocusChangeListener(new DateTextFocusListener(this));
        this.setOnClickListener(new DateTextClickListener(this));
    }
}
