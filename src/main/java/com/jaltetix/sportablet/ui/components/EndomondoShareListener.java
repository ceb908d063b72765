/*
 * Callbacks reporting the start, status text, errors, cancellation and completion of an Endomondo
 * upload.
 */
package com.jaltetix.sportablet.ui.components;

public interface EndomondoShareListener {
	void onUploadStarted();
	void onError(String msg);
	void onCancelled();
	void onStatus(String status);
	void onCompleted();
}
