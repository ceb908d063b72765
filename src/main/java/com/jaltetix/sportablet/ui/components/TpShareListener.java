package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks a TpShareComponent uses to report connection and sync events.
 */
public interface TpShareListener {
	void onConnected();
	void onConnectError(String err);
	void onDisconnected();
	void onDisconnectError(String err);
	void onSync();
}
