/*
 * Static logging hub: each message goes to logcat under tag "cp" when the package is debuggable,
 * to an optional LogSink and to an optional FileLogger. initDebugFlag decides the logcat part, and
 * until it runs the flag is false. setLoggers installs both sinks, and reset drops the sink and
 * closes the file logger. verbose messages, including environment lines written with appendToFile,
 * bypass the LogSink.
 */
package com.jaltetix.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.jaltetix.sportablet.database.FileLogger;

public final class AppLog {
	private static LogSink listener;
	private static FileLogger fileLogger;
	private static boolean debugEnabled;

	public static String bytesToHex(byte[] data) {
		return bytesToHexUpTo(data, Integer.MAX_VALUE);
	}
	
	/**
	 * Renders each byte as two upper-case hex digits in brackets, up to ceiling bytes; e.g. {0x0A,
	 * -1} gives "[0A][FF]". Null input, or a ceiling of zero or less, gives an empty string.
	 */
	public static String bytesToHexUpTo(byte[] data, int ceiling) {
		if (data == null)
			return "";
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length && i < ceiling; i++) {
			int num = data[i] & 0xFF; // drop sign
			buf.append("[" + String.format("%02X", num) + "]");
		}
		return buf.toString();
	}
	
	public static void reset() {
		listener = null;
		if (fileLogger != null) {
			fileLogger.close();
			fileLogger = null;
		}
	}
	
	public static void initDebugFlag(Context context) {
		debugEnabled = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = 
					packageManager.getApplicationInfo(context.getPackageName(), 0);
			// Reads the debuggable bit of the installed package; if the lookup fails the flag
			// stays false.
			debugEnabled = (applicationInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {			
		}
	}

	/**
	 * Logs app version, debug flag, build fields and mobile and Wi-Fi state. appendToFile picks
	 * verbose (logcat and file) over debug, which also reaches the LogSink. A failure part way
	 * keeps the lines already logged and adds one debug note.
	 */
	public static void logEnvironment(Context context, boolean appendToFile) {
		try {
			PackageInfo packageInfo = 
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			logWithLevel("app version: " + packageInfo.versionName, appendToFile);
			logWithLevel("debug: " + debugEnabled, appendToFile);
			logWithLevel("build: " + Build.BOARD 
					+ " / " + Build.BOOTLOADER
					+ " / " + Build.BRAND
					+ " / " + Build.CPU_ABI
					+ " / " + Build.CPU_ABI2
					+ " / " + Build.DEVICE
					+ " / " + Build.DISPLAY
					+ " / " + Build.FINGERPRINT
					+ " / " + Build.HARDWARE
					+ " / " + Build.HOST
					+ " / " + Build.ID
					+ " / " + Build.MANUFACTURER
					+ " / " + Build.MODEL
					+ " / " + Build.PRODUCT
					+ " / " + Build.SERIAL
					+ " / " + Build.TAGS
					+ " / " + Build.TYPE,
					appendToFile);
			ConnectivityManager connectivityManager = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A device without that network type yields null, which is logged as none.
			String mobile = nwInfo != null ? nwInfo.getDetailedState().toString() : "none";
			logWithLevel("data: " + mobile, appendToFile);
			nwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			String wifi = nwInfo != null ? nwInfo.getDetailedState().toString() : "none";
			logWithLevel("wifi: " + wifi, appendToFile);						
		} catch (Exception e) {			
			debug("can't get app version or connectivity state");
		}
	}

	public static void setLoggers(LogSink listener, FileLogger fileLogger) {
		AppLog.listener = listener;
		AppLog.fileLogger = fileLogger;
	}

	public static void error(String msg) {
		if (debugEnabled) {
			Log.e("cp", msg);
		}
		if (listener != null) {
			listener.error(msg);
		}
		if (fileLogger != null) {
			fileLogger.write(msg);
		}					
	}

	private static void logWithLevel(String msg, boolean appendOnFile) {
		if (appendOnFile) {
			verbose(msg);
		} else {
			debug(msg);
		}
	}

	/**
	 * Each frame becomes its own error line.
	 */
	public static void logStackTrace(StackTraceElement[] stackTrace) {
		for (StackTraceElement el : stackTrace) {
			error(el.toString());
		}		
	}

	public static void warn(String msg) {
		if (debugEnabled) {
			Log.w("cp", msg);
		}
		if (listener != null) {
			listener.warn(msg);
		}
		if (fileLogger != null) {
			fileLogger.write(msg);
		}					
	}

	/**
	 * Ignores the LogSink: true only when logcat output is on or a file logger is set.
	 */
	public static boolean isLogging() {
		return debugEnabled || fileLogger != null;
	}

	public static void debug(String msg) {
		if (debugEnabled) {
			Log.d("cp", msg);
		}
		if (listener != null) {
			listener.debug(msg);
		}
		if (fileLogger != null) {
			fileLogger.write(msg);
		}					
	}

	public static void verbose(String msg) {
		if (debugEnabled) {
			Log.v("cp", msg);
		}
		if (fileLogger != null) {
			fileLogger.write(msg);
		}					
	}

}
