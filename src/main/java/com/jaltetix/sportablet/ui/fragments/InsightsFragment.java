/*
 * Placeholder screen that only shows a fixed message through ComingSoonFragment.
 */
package com.jaltetix.sportablet.ui.fragments;

@SuppressWarnings("UnusedDeclaration")
public class InsightsFragment extends ComingSoonFragment {
    public InsightsFragment() {
        super("time in zones and more");
    }
}
