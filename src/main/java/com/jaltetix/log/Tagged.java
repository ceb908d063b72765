package com.jaltetix.log;

//--------------------------------------------- String with value
public final class Tagged {
	/**
	 * The label is what toString shows, e.g. in list adapters, while the value is carried along.
	 */
	private String label;
	private Object value;
	public Tagged(String label, Object value) {
		this.label = label;
		this.value = value;
	}
	public final Object getValue() {
		return value;
	}
	@Override
	public final String toString() {
		return label;
	}
}
