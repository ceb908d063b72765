package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for the SportTracks share flow; onCompleted receives the task result.
 */
public interface SportTracksShareListener {
	public void onUploadStarted();
	public void onError(String errMsg);
	public void onCancelled();
	public void onCompleted(String url);
	public void onStatus(String status);
}
