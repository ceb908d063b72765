/*
 * Placeholder screen that only shows a fixed message through ComingSoonFragment.
 */
package com.jaltetix.sportablet.ui.fragments;

@SuppressWarnings("UnusedDeclaration")
public class FriendsFragment extends ComingSoonFragment {
    public FriendsFragment() {
        super("manage your community (facebook, twitter, sportablet, etc.), edit what you shared, ...");
    }
}
