/*
 * Placeholder screen that only shows a fixed message through ComingSoonFragment.
 */
package com.jaltetix.sportablet.ui.fragments;

@SuppressWarnings("UnusedDeclaration")
public class BodyFragment extends ComingSoonFragment {
    public BodyFragment() {
        super("keep track of your weight, lean mass, BMI, BMR, min/max HR, Vo2Max, try a fitness test, etc.");
    }
}
