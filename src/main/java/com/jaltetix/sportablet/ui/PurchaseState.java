/*
 * Purchase dialog states; each ordinal indexes PurchaseDialog's button and message tables.
 */
package com.jaltetix.sportablet.ui;

enum PurchaseState {
	CheckingConnection, // 0
	NoConnection,       // 1
	ConnectionOk,       // 2
	Buying,             // 3
	WaitingConfirmation,// 4
	Done                // 5
}
