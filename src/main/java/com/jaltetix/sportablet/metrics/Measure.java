/*
 * Empty class with no fields or methods, so it holds no state and defines no behaviour.
 */
package com.jaltetix.sportablet.metrics;

public class Measure {
}
