/*
 * Keeps the fragment's dot strip in step with the pager by selecting the dot for each newly shown
 * page.
 */
package com.jaltetix.sportablet.ui.fragments;

import com.jaltetix.sportablet.ui.PageChangeListener;

final class DetailsPageChangeListener implements PageChangeListener {
    final DetailsFragment fragment;

    DetailsPageChangeListener(DetailsFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onPageChanged(int newPageNumber) {
        fragment.dotStrip.setSelected(newPageNumber);
    }
}
