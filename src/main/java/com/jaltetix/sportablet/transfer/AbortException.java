/*
 * A checked exception that carries no message or fields of its own.
 */
package com.jaltetix.sportablet.transfer;

public final class AbortException extends Exception {
}
