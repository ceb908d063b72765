package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for the Runtastic share flow; onCompleted carries no result.
 */
public interface RuntasticShareListener {
	public void onUploadStarted();
	public void onError(String errMsg);
	public void onCancelled();
	public void onStatus(String status);
	public void onCompleted();
}
