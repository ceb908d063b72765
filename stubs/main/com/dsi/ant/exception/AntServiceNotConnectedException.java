// Stand-in for com.dsi.ant.exception.AntServiceNotConnectedException (Dynastream's legacy ANT Android API, not served).
package com.dsi.ant.exception;

public class AntServiceNotConnectedException extends AntInterfaceException {
}
