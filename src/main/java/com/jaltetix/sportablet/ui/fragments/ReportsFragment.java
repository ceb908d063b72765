/*
 * Reports tab that so far shows only a coming-soon notice listing the planned reports.
 */
package com.jaltetix.sportablet.ui.fragments;

public class ReportsFragment extends ComingSoonFragment {
    public ReportsFragment() {
        super("tons of reports: mileage by date interval, calories " +
                "burnt, time in HR zones, etc.");
    }
}
