/*
 * Single callback, without arguments, signalling that some work has finished.
 */
package com.jaltetix.sportablet.ui;

public interface CompletionListener
{
    public void onComplete();
}
