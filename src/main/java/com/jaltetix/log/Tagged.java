/*
 * Value paired with a display label; toString yields only the label, getValue the value.
 */
package com.jaltetix.log;

//--------------------------------------------- String with value
public final class Tagged<T> {
	private String label;
	private T value;
	public Tagged(String label, T value) {
		this.label = label;
		this.value = value;
	}
	public final T getValue() {
		return value;
	}
	@Override
	public final String toString() {
		return label;
	}
}
