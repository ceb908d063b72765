package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for RunningAhead connection and sync events.
 */
public interface RaShareListener {
	void onConnected();
	void onConnectError(String err);
	void onDisconnectError(String err);
	void onDisconnected();
	void onSync();
}
