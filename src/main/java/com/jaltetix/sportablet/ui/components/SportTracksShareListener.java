package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for the SportTracks share flow; onSuccess receives the task result.
 */
public interface SportTracksShareListener {
	public void onStart();
	public void onError(String errMsg);
	public void onCancel();
	public void onSuccess(String status);
	public void onProgress(String status);
}
