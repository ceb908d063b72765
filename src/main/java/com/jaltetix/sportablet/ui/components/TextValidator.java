/*
 * Checks whether a piece of text is acceptable, returning true when it is.
 */
package com.jaltetix.sportablet.ui.components;

public interface TextValidator {
	boolean validate(String text);
}
