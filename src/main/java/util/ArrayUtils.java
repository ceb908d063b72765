/*
 * Copies a list of numbers into a double array, reading each element through Number.doubleValue.
 */
package util;

import java.util.ArrayList;

public final class ArrayUtils {
	/**
	 * The list holds numbers.
	 */
	public static double[] toDoubleArray(ArrayList list) {
		double[] values = new double[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((Number) list.get(i)).doubleValue();
		}
		return values;
	}
}
