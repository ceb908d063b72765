// Stand-in for com.dsi.ant.exception.AntInterfaceException (Dynastream's legacy ANT Android API, not served).
package com.dsi.ant.exception;

public class AntInterfaceException extends Exception {
}
