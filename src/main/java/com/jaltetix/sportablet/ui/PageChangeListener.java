/*
 * Callback that receives the index of the page shown after a change.
 */
package com.jaltetix.sportablet.ui;

public interface PageChangeListener
{
    public void onPageChanged(int pageNum);
}
