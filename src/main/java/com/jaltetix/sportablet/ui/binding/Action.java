/*
 * Single callback that ActionListener runs on every condition change.
 */
package com.jaltetix.sportablet.ui.binding;

public interface Action {
    abstract void perform();
}
