package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for Facebook connection and sync events.
 */
public interface FbShareListener {
	void onConnected();
	void onConnectError(String msg);
	void onDisconnectError(String msg);
	void onDisconnected();
	void onSync();
}
