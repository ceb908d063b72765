/*
 * Callbacks reporting the start, status text, errors, cancellation and completion of a share.
 */
package com.jaltetix.sportablet.ui.components;

public interface RaShareListener {
	void onUploadStarted();
	void onError(String err);
	void onStatus(String status);
	void onCancelled();
	void onCompleted();
}
