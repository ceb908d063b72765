// Stand-in for the ANT radio library's AntInterfaceException (Dynastream's legacy ANT Android API, not served).
package com.antlink.radio.errors;

public class RadioException extends Exception {
}
