package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for the Garmin Connect share flow; onCompleted receives the uploaded activity's link.
 */
public interface GcShareListener {
	void onUploadStarted();
	void onError(String err);
	void onCompleted(String url);
	void onCancelled();
	void onStatus(String status);
}
