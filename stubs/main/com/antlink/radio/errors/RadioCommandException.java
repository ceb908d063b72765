// Stand-in for the ANT radio library's AntRemoteException (Dynastream's legacy ANT Android API, not served).
package com.antlink.radio.errors;

public class RadioCommandException extends RadioException {
}
