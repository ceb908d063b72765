/*
 * Upload states whose ordinals index the dialog's status texts and visibility rows.
 */
package com.jaltetix.sportablet.ui;

enum UploadState {
    Looking,     // 0
    Found,       // 1
    NotFound,    // 2
    Receiving,   // 3
    Done,        // 4
    Error        // 5
}
