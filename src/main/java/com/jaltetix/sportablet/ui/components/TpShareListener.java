package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks a TpShareComponent uses to report connection and sync events.
 */
public interface TpShareListener {
	void onUploadStarted();
	void onError(String err);
	void onCancelled();
	void onStatus(String status);
	void onCompleted();
}
