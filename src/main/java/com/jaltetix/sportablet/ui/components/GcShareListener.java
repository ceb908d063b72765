package com.jaltetix.sportablet.ui.components;

/**
 * Unlike the other share listeners, this one reports sync errors rather than sync completion.
 */
public interface GcShareListener {
	void onConnected();
	void onConnectError(String err);
	void onDisconnectError(String err);
	void onDisconnected();
	void onSyncError(String err);
}
