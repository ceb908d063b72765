// Stand-in for com.dsi.ant.exception.AntRemoteException (Dynastream's legacy ANT Android API, not served).
package com.dsi.ant.exception;

public class AntRemoteException extends AntInterfaceException {
}
