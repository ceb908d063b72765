package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for the Runtastic share flow; onSuccess carries no result.
 */
public interface RuntasticShareListener {
	public void onStart();
	public void onError(String errMsg);
	public void onCancel();
	public void onProgress(String status);
	public void onSuccess();
}
