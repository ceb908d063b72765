package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for the Strava share flow; onSuccess receives the task result.
 */
public interface StravaShareListener {
	public void onStart();
	public void onError(String errMsg);
	public void onCancel();
	public void onSuccess(String status);
	public void onProgress(String status);
}
