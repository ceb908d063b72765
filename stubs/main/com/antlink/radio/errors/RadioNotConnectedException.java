// Stand-in for the ANT radio library's AntServiceNotConnectedException (Dynastream's legacy ANT Android API, not served).
package com.antlink.radio.errors;

public class RadioNotConnectedException extends RadioException {
}
