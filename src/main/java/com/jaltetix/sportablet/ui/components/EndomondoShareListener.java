package com.jaltetix.sportablet.ui.components;

/**
 * Callbacks for Endomondo connection and sync events.
 */
public interface EndomondoShareListener {
	void onConnected();
	void onConnectError(String msg);
	void onDisconnected();
	void onDisconnectError(String msg);
	void onSync();
}
