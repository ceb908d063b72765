/*
 * Empty class with only a public no-argument constructor.
 */
package com.jaltetix.sportablet.ui;

public final class UiHelper {

	public UiHelper() {
	}
}
